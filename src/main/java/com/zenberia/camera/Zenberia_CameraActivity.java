/*
 * Runs a camera screen that moves through four toolbar modes held in Mode: live preview (0), a
 * captured or picked photo (1), and processed results with or without a detected face (2, 3).
 * YCamera is given mHandler, which takes captured frames, rotates them by the accelerometer
 * reading taken at shutter time and switches to mode 1. The middle button then runs ZenbeRiaMain
 * on a worker thread, and its result comes back to the main thread as handler message 1 or 2.
 * After that, horizontal drags on the image change one Zenberia_Struct value and rerun the
 * processing. Saving writes JPEGs under DCIM/Camera and passes the last file name to
 * Zenberia_Share; the engine is initialised in onCreate and freed in onDestroy.
 */
package com.zenberia.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.gallenia.ZenbeRiaMain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Also acts as the touch listener of mImageShow, so onTouch below receives the drag gestures made
 * on the displayed picture.
 */
public class Zenberia_CameraActivity extends Activity implements
		OnTouchListener {

	// ===控件等==//定义动画效果
	private AlphaAnimation lypic_show;
	/**
	 * Fade-in and fade-out for the settings panel; their listeners make the panel visible when the
	 * fade-in starts and gone when the fade-out ends, so visibility follows the animation.
	 */
	private AlphaAnimation lypic_disp;

	/**
	 * Panel holding the six adjustment entries; Setting_Pic and the toolbar handlers test its
	 * visibility to decide whether to open or close it.
	 */
	private RelativeLayout lypic_setting;

	/**
	 * Shows the name and current value of the selected adjustment; its tag holds the index 0 to 5
	 * that onTouch uses to pick which Zenberia_Struct value a drag changes, and it is only made
	 * visible after that tag has been set.
	 */
	private TextView mTopValue;

	private TextView mMidTip;

	/**
	 * Processing engine; mYmeiRenBit holds its latest output, which is shown in modes 2 and 3 and
	 * saved as the JPEG without the _src suffix.
	 */
	private ZenbeRiaMain mGalleNia;
	private Bitmap mYmeiRenBit;

	private Boolean ThreadRunning = false;

	// 双击退出应用
	private Boolean is_out = false;

	// 左右中图标和文字
	private TextView mLeft_tx, mMid_tx, mRight_tx;
	private ImageView mLeft_img, mMid_img, mRight_img;

	/**
	 * The three toolbar cells; their touch listeners act on ACTION_UP according to Mode and return
	 * false while mLoading is visible.
	 */
	private RelativeLayout mLeft_Re, mMid_Re, mRight_Re;

	// 摄像头SDK类，控件，图片等
	private YCamera mYCamera;
	private SurfaceView mSurface;
	private ImageView mImageShow;
	/**
	 * mCamera_Switch also serves as the before/after compare button in modes 2 and 3.
	 */
	private Button mCamera_Switch, mCamera_Flash;
	/**
	 * Overlay shown while the worker thread processes; its visibility works as a busy flag for all
	 * three toolbar listeners.
	 */
	private RelativeLayout mLoading;

	// 模式，0表示默认模式，1表示拍照显示模式，2表示识别到脸部的美化调整模式,3表示未识别到脸部的美化调整模式
	private int Mode = 0;

	// 设置界面的文字选项
	private TextView[] mTextSetting = new TextView[6];

	// 脸部识别结果
	private int mResult = -1;

	/**
	 * Tips shown after processing, mFaceTips2 in mode 2 and mFaceTips1 in mode 3; they are hidden
	 * on the next press of the middle button or on a drag.
	 */
	private TextView mFaceTips1, mFaceTips2;

	// 当前图片
	private Bitmap mBit;

	// 美化进度
	private ProgressBar mPro;
	private LinearLayout mLypro;

	// 是否识别到脸部
	private boolean mHaveFace = false;

	/**
	 * Back needs two presses within one second: the first shows a toast and sets is_out, a
	 * runnable posted on mHandler clears it after 1000 ms, and only a press while it is still set
	 * finishes the activity. Example: presses at 0 ms and 600 ms exit; presses at 0 ms and 1500 ms
	 * just show the toast twice.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (is_out)
					finish();
				else
					Toast.makeText(this, "1秒内再按一次退出！", 50).show();
				is_out = true;
				mHandler.postDelayed(new Runnable() {
					public void run() {
						is_out = false;
					}
				}, 1000);
				break;
			default:
				handle = super.onKeyDown(keyCode, event);
				break;
			}
		} else
			handle = super.onKeyDown(keyCode, event);
		return handle;
	}

	/**
	 * Releases the engine that JY_ini set up in onCreate.
	 */
	protected void onDestroy() {

		// 释放美化资源
		mGalleNia.JY_Free();
		super.onDestroy();
	}

	/**
	 * Name of the private SharedPreferences file read for the save_src and photo_sound switches,
	 * both of which count as true when unset.
	 */
	private String Setting_File = "ADB_SETTINGS";
	/**
	 * Current adjustment values; setDefault resets them before each first processing pass, and
	 * drags in onTouch change them.
	 */
	private Zenberia_Struct mStruct = new Zenberia_Struct();

	/**
	 * Receives camera captures (what 0, with a Bitmap in obj) and worker results (what 1 with a
	 * face, what 2 without), and updates the views on the main thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bitmap src = null;
				// Both branches pass the frame through Until.Format_Bitmap with the preview
				// surface size. The result is then rotated from the accelerometer values captured
				// at shutter time: if |y| exceeds 3 the phone was upright, and the picture is kept
				// (y > 0) or turned 180°; otherwise the phone was sideways, and the picture is
				// turned 90° when x < 0 or -90° otherwise. Example: x -9.6 and y 0.8 give a 90°
				// turn.
				if (!mYCamera.IS_FRONT_CAMERA())
					// 是后置摄像头
					src = Until.Format_Bitmap((Bitmap) (msg.obj), mSurface.getWidth(), mSurface.getHeight());
				else
					// 是前置摄像头
					src = Until.Format_Bitmap((Bitmap) (msg.obj), mSurface.getWidth(), mSurface.getHeight());

				// 让图片随着手机方向转动
				if (Math.abs(ydata_cur) > 3) {
					// 竖屏幕
					if (ydata_cur > 0) {
						// 手机向下为正
						mBit = src;
					} else {
						// 手机向上为正
						Matrix m1 = new Matrix();
						m1.postRotate(180);
						mBit = Bitmap.createBitmap(src, 0, 0,
								src.getWidth(), src.getHeight(), m1, true);
					}
				} else {
					// 横屏
					if (xdata_cur < 0) {
						// 左边为下
						Matrix m1 = new Matrix();
						m1.postRotate(90);
						mBit = Bitmap.createBitmap(src, 0, 0,
								src.getWidth(), src.getHeight(), m1, true);
					} else {
						// 右边为下
						Matrix m1 = new Matrix();
						m1.postRotate(-90);
						mBit = Bitmap.createBitmap(src, 0, 0,
								src.getWidth(), src.getHeight(), m1, true);
					}
				}

				Log.v("devlog", "with = " + mBit.getWidth() + " height = " + mBit.getHeight());
				// Shows the capture; ToolBar_Mode(1) then hides the preview surface and sets
				// mImageShow to mBit again.
				mImageShow.setImageBitmap(mBit);
				mMid_Re.setBackgroundColor(Color.TRANSPARENT);
				mMid_img.setImageResource(R.drawable.camera);
				ToolBar_Mode(1);
				break;

			case 1:

				// 美化预览完成后消去LOADDING，然后再显示预览图
				mMid_Re.setBackgroundColor(Color.TRANSPARENT);
				// Clears the pressed look that the middle button got on ACTION_DOWN and removes
				// the loading overlay, which re-enables the toolbar.
				mMid_img.setImageResource(R.drawable.better);
				mLoading.setVisibility(View.GONE);

				ToolBar_Mode(2);
				mImageShow.setImageBitmap(mYmeiRenBit);
				break;

			case 2:

				// 没有脸部认知--然后再显示预览图
				mMid_Re.setBackgroundColor(Color.TRANSPARENT);
				mMid_img.setImageResource(R.drawable.better);
				mLoading.setVisibility(View.GONE);

				// Same as case 1 but enters mode 3, where only the sixth adjustment entry
				// responds.
				ToolBar_Mode(3);
				mImageShow.setImageBitmap(mYmeiRenBit);
				break;
			}

			super.handleMessage(msg);
		}
	};

	// 获取照片保存目录
	private String getSDPath() {
		// Returns DCIM/Camera on external storage, creating it if absent, or null when storage is
		// not mounted; Save_Pic treats null as a missing SD card.
		String path = null;
		// 判断sd卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		if (sdCardExist) {
			// 获取跟目录
			File sdDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

			File sdDir1 = new File(sdDir, "Camera");
			if (!sdDir1.exists())
				sdDir1.mkdirs();
			path = sdDir1.toString();
		}
		return path;
	}

	/**
	 * Accelerometer updates arrive only between onResume and onPause, so the orientation fields
	 * keep their last reading while the activity is paused.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		sensorMgr.unregisterListener(mSensorListener);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		sensorMgr.registerListener(mSensorListener, sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * Writes up to two JPEGs named from the current time; each is compressed at quality 80 into
	 * memory, then written and handed to the media scanner. The original mBit is written as
	 * <time>_src.jpg when save_src is on or when there is no processed image (modes 0 and 1); in
	 * modes 2 and 3, mYmeiRenBit is written as <time>.jpg. Returns the path of the last file
	 * written, or an empty string if that write failed or storage is missing. Example: mode 2 with
	 * save_src off writes and returns only <time>.jpg.
	 */
	private String Save_Pic() {
		String pt = getSDPath();
		String filename = "";
		if (null != pt) {
			SimpleDateFormat format1 = new SimpleDateFormat(
					"yyyy_MM_dd_HH_mm_ss");
			String date = format1.format(new Date());

			Boolean is_save_src = this.getSharedPreferences(Setting_File, MODE_PRIVATE)
					.getBoolean("save_src", true);
			// True only when a processed image exists.
			Boolean is_save = (Mode == 2 || Mode == 3);
			// 设置了保存原图，或者没有美化图
			if (is_save_src || !is_save) {
				filename = pt.toString() + File.separator + date + "_src"
						+ ".jpg";
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					FileOutputStream outStream = new FileOutputStream(filename);
					mBit.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					try {
						outStream.write(baos.toByteArray());
					} finally {
						outStream.close();
					}
					MediaScannerConnection.scanFile(this, new String[] { filename }, null,
							new OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
									Log.i("ExternalStorage", "Scanned " + path
											+ ":");
									Log.i("ExternalStorage",
											"-> uri=" + uri);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, e.getMessage(), 10000).show();
					// An empty name tells the caller that this write failed; a later successful
					// write below replaces it.
					filename = "";
				}
			}

			// 判断是否处于美化模式
			if (Mode == 2 || Mode == 3) {
				// 保存美化图
				filename = pt.toString() + File.separator + date + ".jpg";
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					FileOutputStream outStream = new FileOutputStream(filename);
					mYmeiRenBit.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					try {
						outStream.write(baos.toByteArray());
					} finally {
						outStream.close();
					}
					MediaScannerConnection.scanFile(this, new String[] { filename }, null,
							new OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
									Log.i("ExternalStorage", "Scanned " + path
											+ ":");
									Log.i("ExternalStorage",
											"-> uri=" + uri);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, e.getMessage(), 10000).show();
					filename = "";
				}
			}
		} else {
			Toast.makeText(this, "SD卡不存在！", 1000).show();
		}
		return filename;
	}

	/**
	 * Sets Mode and lays out the toolbar for it; Mode is assigned only here, which keeps it in
	 * step with the icons, labels and overlays.
	 */
	private void ToolBar_Mode(int mode) {
		Mode = mode;
		if (Mode == 0) {
			// Lets YCamera take a new capture and returns to the live preview.
			mYCamera.setmPicTaken(false);

			if (mImageShow.getVisibility() == View.VISIBLE)
				mImageShow.setVisibility(View.GONE);

			if (mSurface.getVisibility() == View.GONE)
				mSurface.setVisibility(View.VISIBLE);

			mLeft_img.setImageResource(R.drawable.photo);
			mMid_img.setImageResource(R.drawable.camera);
			mRight_img.setImageResource(R.drawable.setting);

			mLeft_tx.setText(getResources().getString(R.string.xiangce));
			mMid_tx.setText(getResources().getString(R.string.paizhao));
			mRight_tx.setText(getResources().getString(R.string.shezhi));

			// The switch button is hidden on single-camera devices, and the flash button is hidden
			// while the front camera is active.
			if (mYCamera.get_Camera_Count() == 1)
				mCamera_Switch.setVisibility(View.GONE);
			else {
				mCamera_Switch.setBackgroundResource(R.drawable.btn_cam_switch);
				mCamera_Switch.setVisibility(View.VISIBLE);
			}

			if (mYCamera.IS_FRONT_CAMERA())
				mCamera_Flash.setVisibility(View.GONE);
			else
				mCamera_Flash.setVisibility(View.VISIBLE);

			if (mTopValue.getVisibility() == View.VISIBLE)
				mTopValue.setVisibility(View.GONE);
			if (mMidTip.getVisibility() == View.VISIBLE)
				mMidTip.setVisibility(View.GONE);
			if (mTopValue.getVisibility() == View.VISIBLE)
				mTopValue.setVisibility(View.GONE);
			if (mFaceTips1.getVisibility() == View.VISIBLE)
				mFaceTips1.setVisibility(View.GONE);
			if (mFaceTips2.getVisibility() == View.VISIBLE)
				mFaceTips2.setVisibility(View.GONE);

		} else if (Mode == 1) {
			if (mImageShow.getVisibility() == View.GONE)
				mImageShow.setVisibility(View.VISIBLE);
			if (mSurface.getVisibility() == View.VISIBLE)
				mSurface.setVisibility(View.GONE);

			mLeft_img.setImageResource(R.drawable.camera);
			mMid_img.setImageResource(R.drawable.better);
			mRight_img.setImageResource(R.drawable.save);

			mLeft_tx.setText(getResources().getString(R.string.chongpai));
			mMid_tx.setText(getResources().getString(R.string.ziranmeihua));
			mRight_tx.setText(getResources().getString(R.string.baocun));

			mCamera_Switch.setVisibility(View.GONE);
			mCamera_Flash.setVisibility(View.GONE);

			if (mMidTip.getVisibility() == View.VISIBLE)
				mMidTip.setVisibility(View.GONE);
			if (mTopValue.getVisibility() == View.VISIBLE)
				mTopValue.setVisibility(View.GONE);
			if (mFaceTips1.getVisibility() == View.VISIBLE)
				mFaceTips1.setVisibility(View.GONE);
			if (mFaceTips2.getVisibility() == View.VISIBLE)
				mFaceTips2.setVisibility(View.GONE);

			// 取原图
			mImageShow.setImageBitmap(mBit);

			// Moving back to mode 1 from modes 2 or 3 closes an open settings panel with the
			// fade-out.
			if (lypic_setting.getVisibility() == View.VISIBLE) {
				lypic_setting.startAnimation(lypic_disp);
			}
		} else if (Mode == 2) {
			mLeft_img.setImageResource(R.drawable.back);
			mMid_img.setImageResource(R.drawable.more);
			mRight_img.setImageResource(R.drawable.save);

			mLeft_tx.setText(getResources().getString(R.string.fanhui));
			mMid_tx.setText(getResources().getString(R.string.shoudongtiaozheng));
			mRight_tx.setText(getResources().getString(R.string.baocun));

			// In modes 2 and 3 the switch button becomes the compare button: its touch listener
			// shows mBit while pressed and mYmeiRenBit on release.
			mCamera_Switch.setBackgroundResource(R.drawable.btn_aorb);
			mCamera_Switch.setVisibility(View.VISIBLE);
			mCamera_Flash.setVisibility(View.GONE);

			if (mMidTip.getVisibility() == View.VISIBLE)
				mMidTip.setVisibility(View.GONE);
			if (mTopValue.getVisibility() == View.VISIBLE)
				mTopValue.setVisibility(View.GONE);

			// Mode 2 shows mFaceTips2 and mode 3 shows mFaceTips1; the rest of the layout is the
			// same for both.
			mFaceTips2.setVisibility(View.VISIBLE);
		} else if (Mode == 3) {
			mLeft_img.setImageResource(R.drawable.back);
			mMid_img.setImageResource(R.drawable.more);
			mRight_img.setImageResource(R.drawable.save);

			mLeft_tx.setText(getResources().getString(R.string.fanhui));
			mMid_tx.setText(getResources().getString(R.string.shoudongtiaozheng));
			mRight_tx.setText(getResources().getString(R.string.baocun));

			mCamera_Switch.setBackgroundResource(R.drawable.btn_aorb);
			mCamera_Switch.setVisibility(View.VISIBLE);
			mCamera_Flash.setVisibility(View.GONE);

			if (mMidTip.getVisibility() == View.VISIBLE)
				mMidTip.setVisibility(View.GONE);
			if (mTopValue.getVisibility() == View.VISIBLE)
				mTopValue.setVisibility(View.GONE);

			mFaceTips1.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resolves a content URI to a file path by querying the DATA column and reading the first row.
	 * loadInBackground is called directly here, so the query runs on the calling thread.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(this,
				contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();

		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String res = cursor.getString(column_index);
		cursor.close();
		return res;
	}

	/**
	 * Request 1 is the image pick started from the left button in mode 0; request 2 is the share
	 * screen started after saving, and an OK result from it returns to live preview.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent dt) {
		if (resultCode == RESULT_OK && requestCode == 1) {
			ContentResolver cr = this.getContentResolver();

			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode only reads the image size, so the sample size can be chosen
				// before any pixels are decoded.
				opts.inJustDecodeBounds = true;

				// 将地址转换为绝对路径
				String path = getRealPathFromURI(dt.getData());
				ExifInterface exif = new ExifInterface(path);
				int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);
				// EXIF orientations other than 90, 180 and 270 leave the angle at 0.
				int angle = 0;
				switch (result) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					angle = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					angle = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					angle = 270;
					break;
				default:
					break;
				}
				Log.v("devlog", "方向  " + angle);
				
				InputStream bounds = cr.openInputStream(dt.getData());
				BitmapFactory.decodeStream(bounds, null, opts);
				bounds.close();
				int h = opts.outHeight;

				// 640左右
				InputStream in = cr.openInputStream(dt.getData());
				opts.inJustDecodeBounds = false;
				// Integer division aims at a height of roughly 640 pixels: heights of 1920 and
				// 2448 both give 3, while heights under 1280 give 0 or 1, and either decodes at
				// full size.
				opts.inSampleSize = h / 640;
				// The decoded image is rotated by the EXIF angle and passed through
				// Until.Format_Bitmap_Real before it becomes the current picture.
				mBit = Until.Format_Bitmap_Real(Until.adjustPhotoRotation(BitmapFactory
						.decodeStream(in, null, opts), angle));
				in.close();
				Log.v("devlog", "with = " + mBit.getWidth() + " height = " + mBit.getHeight());
				mImageShow.setImageBitmap(mBit);

				ToolBar_Mode(1);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "图片读取失败！", 1000).show();
			}
		} else if (resultCode == RESULT_OK && requestCode == 2) {
			ToolBar_Mode(0);

		}
	}

	/**
	 * Toggles the settings panel with the fades. Before opening, the first five entries are greyed
	 * out when no face was found and drawn dark otherwise; the sixth keeps its colour, which
	 * matches settingTouch accepting only tx6 when there is no face.
	 */
	private void Setting_Pic() {
		if (lypic_setting.getVisibility() == View.VISIBLE) {
			lypic_setting.startAnimation(lypic_disp);
		} else {
			if (!mHaveFace)
				for (int i = 0; i < 5; i++)
					mTextSetting[i].setTextColor(0xFFA3A3A3);
			else
				for (int i = 0; i < 5; i++)
					mTextSetting[i].setTextColor(0xFF4E4E4E);
			lypic_setting.startAnimation(lypic_show);
		}
	}

	/**
	 * Screen width in pixels; onTouch uses it as the right edge when scaling rightward drags.
	 */
	private int mScreenWidth;

	/**
	 * Builds the engine, binds the views, wires the toolbar and sensor listeners, and creates
	 * YCamera with mHandler so that captures come back as message 0. It then starts UpdateActivity
	 * on top of this screen.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		MobclickAgent.onError(this);

		// 新建美化接口类
		mGalleNia = new ZenbeRiaMain();
		// Paired with JY_Free in onDestroy.
		mGalleNia.JY_ini();

		// 设置的界面，三排文字
		// ===控件=
		lypic_setting = (RelativeLayout) this.findViewById(R.id.pic_setting);

		// ===控件定义前首先要选定自定义字体=
		Typeface fontFace = Typeface.createFromAsset(getAssets(),
				"fonts/fzxqt.ttf");

		// 下标底下的bar
		mLeft_tx = (TextView) findViewById(R.id.left_tx);
		mMid_tx = (TextView) findViewById(R.id.mid_tx);
		mRight_tx = (TextView) findViewById(R.id.right_tx);

		mLeft_img = (ImageView) findViewById(R.id.left_img);
		mMid_img = (ImageView) findViewById(R.id.mid_img);
		mRight_img = (ImageView) findViewById(R.id.right_img);

		mLoading = (RelativeLayout) findViewById(R.id.loading);

		mLeft_tx.setTypeface(fontFace);
		mMid_tx.setTypeface(fontFace);
		mRight_tx.setTypeface(fontFace);

		mLeft_Re = (RelativeLayout) findViewById(R.id.left_re);
		mMid_Re = (RelativeLayout) findViewById(R.id.mid_re);
		mRight_Re = (RelativeLayout) findViewById(R.id.right_re);

		// =====底下横条结束====
		// 拍照中心加摄像头切换摄像头和闪光灯，手势预览看大小图
		mSurface = (SurfaceView) findViewById(R.id.camera_surface);
		mImageShow = (ImageView) findViewById(R.id.img_show);
		mCamera_Switch = (Button) findViewById(R.id.camera_switch);
		mCamera_Flash = (Button) findViewById(R.id.camera_flash);
		mLypro = (LinearLayout) findViewById(R.id.lpro1);
		mPro = (ProgressBar) findViewById(R.id.pro);

		// 在图上滑动调整美化参数
		mImageShow.setOnTouchListener(this);

		// 手动美化调整布局，编辑值，中间提示，人脸提示
		// 得到屏幕的宽度
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// Entries tx1 to tx6 map in order to Left_Eyes, Right_Eyes, BiLiang, ZuiBa, MeiFu and
		// MeiBai, through the tag values 0 to 5 that settingTouch sets.
		mTextSetting[0] = (TextView) findViewById(R.id.tx1);
		mTextSetting[1] = (TextView) findViewById(R.id.tx2);
		mTextSetting[2] = (TextView) findViewById(R.id.tx3);
		mTextSetting[3] = (TextView) findViewById(R.id.tx4);
		mTextSetting[4] = (TextView) findViewById(R.id.tx5);
		mTextSetting[5] = (TextView) findViewById(R.id.tx6);
		mTopValue = (TextView) findViewById(R.id.top_tx);
		mMidTip = (TextView) findViewById(R.id.mid_tip);
		mFaceTips1 = (TextView) findViewById(R.id.face_tip1);
		mFaceTips2 = (TextView) findViewById(R.id.face_tip2);

		// ====设置界面的animation===
		// 显示
		lypic_show = new AlphaAnimation(0, 1);
		lypic_show.setDuration(500);
		// FillAfter false lets the panel return to full opacity after each fade; the listeners
		// control visibility instead.
		lypic_show.setFillAfter(false);
		lypic_show.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				lypic_setting.setVisibility(View.VISIBLE);
			}

			public void onAnimationEnd(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});
		// 消隐
		lypic_disp = new AlphaAnimation(1, 0);
		lypic_disp.setDuration(500);
		lypic_disp.setFillAfter(false);
		lypic_disp.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				lypic_setting.setVisibility(View.GONE);
			}
		});

		// ACTION_DOWN highlights an entry. ACTION_UP restores it, fades the panel out, shows the
		// entry's current value in mTopValue with a plus sign for positive numbers, stores the
		// entry's index in the tag and shows the mid tip. Returning true consumes every touch,
		// including ignored ones.
		OnTouchListener settingTouch = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				TextView tx = (TextView) v;

				// 如果无法识别到脸部，只有美白有效
				if (mHaveFace || tx.getId() == R.id.tx6) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						tx.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
						tx.setBackgroundColor(0xFF61C4B2);
						tx.setTextColor(Color.WHITE);
						break;
					case MotionEvent.ACTION_UP:
						// 消失
						tx.setShadowLayer(1, 1, 1, Color.WHITE);
						tx.setBackgroundColor(Color.TRANSPARENT);
						tx.setTextColor(0xFF4E4E4E);
						lypic_setting.startAnimation(lypic_disp);

						switch (v.getId()) {
						case R.id.tx1:
							String str_px1 = "";
							if (mStruct.getLeft_Eyes() > 0)
								str_px1 = "+";
							mTopValue.setText(getResources().getString(
									R.string.zuoyan)
									+ str_px1 + mStruct.getLeft_Eyes());
							// onTouch reads this tag to route drags to this value.
							mTopValue.setTag(new Integer(0));
							break;

						case R.id.tx2:
							String str_px2 = "";
							if (mStruct.getRight_Eyes() > 0)
								str_px2 = "+";
							mTopValue.setText(getResources().getString(
									R.string.youyan)
									+ str_px2 + mStruct.getRight_Eyes());
							mTopValue.setTag(new Integer(1));
							break;
						case R.id.tx3:
							String str_px3 = "";
							if (mStruct.getBiLiang() > 0)
								str_px3 = "+";
							mTopValue.setText(getResources().getString(
									R.string.biliang)
									+ str_px3 + mStruct.getBiLiang());
							mTopValue.setTag(new Integer(2));
							break;
						case R.id.tx4:
							String str_px4 = "";
							if (mStruct.getZuiBa() > 0)
								str_px4 = "+";
							mTopValue.setText(getResources().getString(
									R.string.zuiba)
									+ str_px4 + mStruct.getZuiBa());
							mTopValue.setTag(new Integer(3));
							break;
						case R.id.tx5:
							String str_px5 = "";
							if (mStruct.getMeiFu() > 0)
								str_px5 = "+";
							mTopValue.setText(getResources().getString(
									R.string.meifu)
									+ str_px5 + mStruct.getMeiFu());
							mTopValue.setTag(new Integer(4));
							break;
						case R.id.tx6:
							String str_px6 = "";
							if (mStruct.getMeiBai() > 0)
								str_px6 = "+";
							mTopValue.setText(getResources().getString(
									R.string.meibai)
									+ str_px6 + mStruct.getMeiBai());
							mTopValue.setTag(new Integer(5));
							break;
						}
						mMidTip.setVisibility(View.VISIBLE);
						mTopValue.setVisibility(View.VISIBLE);

						break;
					}
				}
				return true;
			}
		};

		for (int i = 0; i < 6; i++) {
			mTextSetting[i].setTypeface(fontFace);
			mTextSetting[i].setOnTouchListener(settingTouch);
		}

		// Mode 0 opens an image picker (request 1), mode 1 returns to live preview, and modes 2
		// and 3 close an open panel and go back to the unprocessed photo in mode 1.
		mLeft_Re.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (mLoading.getVisibility() != View.VISIBLE) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (Mode == 0) {
							mLeft_Re.setBackgroundResource(R.drawable.btn_on_bg);
							mLeft_img.setImageResource(R.drawable.photo_on);
						} else if (Mode == 1) {
							mLeft_Re.setBackgroundResource(R.drawable.btn_on_bg);
							mLeft_img.setImageResource(R.drawable.camera_on);
						} else {
							mLeft_Re.setBackgroundResource(R.drawable.btn_on_bg);
							mLeft_img.setImageResource(R.drawable.back_on);
						}
						break;
					case MotionEvent.ACTION_UP:
						if (Mode == 0) {
							mLeft_Re.setBackgroundColor(Color.TRANSPARENT);
							mLeft_img.setImageResource(R.drawable.photo);
							Intent intent = new Intent();
							// Request code 1 is handled in onActivityResult.
							intent.setType("image/jpeg");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intent, 1);
						} else if (Mode == 1) {
							mLeft_Re.setBackgroundColor(Color.TRANSPARENT);
							mLeft_img.setImageResource(R.drawable.camera);
							ToolBar_Mode(0);
						} else {
							mLeft_Re.setBackgroundColor(Color.TRANSPARENT);
							mLeft_img.setImageResource(R.drawable.back);
							if (lypic_setting.getVisibility() == View.VISIBLE) {
								Setting_Pic();
							}
							ToolBar_Mode(1);
						}
						break;
					}
					return true;
				} else
					return false;
			}
		});

		// Mode 0 takes a picture, mode 1 starts processing, and modes 2 and 3 toggle the settings
		// panel.
		mMid_Re.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (mLoading.getVisibility() != View.VISIBLE) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mFaceTips1.setVisibility(View.GONE);
						mFaceTips2.setVisibility(View.GONE);
						if (Mode == 0) {
							mMid_Re.setBackgroundResource(R.drawable.btn_on_bg);
							mMid_img.setImageResource(R.drawable.camera_on);
						} else if (Mode == 1) {
							mMid_Re.setBackgroundResource(R.drawable.btn_on_bg);
							mMid_img.setImageResource(R.drawable.better_on);
						} else {
							mMid_Re.setBackgroundResource(R.drawable.btn_on_bg);
							mMid_img.setImageResource(R.drawable.more_on);
						}
						break;
					case MotionEvent.ACTION_UP:
						if (Mode == 0) {
							// 判断是否拍照声音
							Boolean is_photo_sound = getSharedPreferences(Setting_File, MODE_PRIVATE)
									.getBoolean("photo_sound", true);
							if (is_photo_sound) {
								// 播放声音
								mYCamera.Take_Pic();
							} else {
								// 否则无声音
								mYCamera.Take_Pic_Nosound();
							}

							MobclickAgent.onEvent(Zenberia_CameraActivity.this, "cshot",
									"拍照数");
							
							// 确定拍照时候的手机方向
							xdata_cur = xdata;
							ydata_cur = ydata;
							zdata_cur = zdata;
						}

						else if (Mode == 1) {
							// 正在处理界面直接短路
							if (mLoading.getVisibility() != View.VISIBLE) {
								// 调子线程进行美化处理
								new Thread() {
									// Runs off the main thread: it reads mBit, writes mResult,
									// mYmeiRenBit and mHaveFace, and leaves all view updates to
									// mHandler. A YJ_Loc result above 0 counts as a face.
									public void run() {
										ThreadRunning = true;
										mStruct.setDefault();
										mResult = mGalleNia.YJ_Loc(mBit);

										// The first pass uses fixed default strengths;
										// mStruct.setDefault() above resets the sliders, so later
										// manual edits start from defaults rather than from the
										// previous photo.
										mYmeiRenBit = mGalleNia.JY_Cosmetology(
												3, 4,-1, 10,0.8, 3, 42, -0.8);

										if (mResult > 0) {
											// 有脸部识别
											mHaveFace = true;
											mHandler.obtainMessage(1)
													.sendToTarget();
										} else {
											// 没有脸部识别
											mHaveFace = false;
											mHandler.obtainMessage(2)
													.sendToTarget();
										}
										ThreadRunning = false;
									}
								}.start();

								// The overlay shows the spinner rather than mLypro; making it
								// visible also blocks all three toolbar cells until message 1 or 2
								// hides it.
								if (mPro.getVisibility() == View.GONE)
									mPro.setVisibility(View.VISIBLE);
								if (mLypro.getVisibility() == View.VISIBLE)
									mLypro.setVisibility(View.GONE);

								mLoading.setVisibility(View.VISIBLE);
								MobclickAgent.onEvent(Zenberia_CameraActivity.this, "cmeihua",
										"自然美化");
							}
						} else {
							mMid_Re.setBackgroundColor(Color.TRANSPARENT);
							mMid_img.setImageResource(R.drawable.more);
							Setting_Pic();
						}
						break;
					}
					return true;
				} else
					return false;
			}
		});

		// Mode 0 opens Zenberia_Setting; other modes close an open panel, save, and open
		// Zenberia_Share with the returned file name, which is empty if saving failed.
		mRight_Re.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (mLoading.getVisibility() != View.VISIBLE) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (Mode == 0) {
							mRight_Re.setBackgroundResource(R.drawable.btn_on_bg);
							mRight_img.setImageResource(R.drawable.setting_on);
						} else {
							mRight_Re.setBackgroundResource(R.drawable.btn_on_bg);
							mRight_img.setImageResource(R.drawable.save_on);
						}
						break;
					case MotionEvent.ACTION_UP:
						if (Mode == 0) {
							mRight_Re.setBackgroundColor(Color.TRANSPARENT);
							mRight_img.setImageResource(R.drawable.setting);
							Intent intent = new Intent(
									Zenberia_CameraActivity.this,
									Zenberia_Setting.class);
							startActivity(intent);
						} else {
							mRight_Re.setBackgroundColor(Color.TRANSPARENT);
							mRight_img.setImageResource(R.drawable.save);
							if (lypic_setting.getVisibility() == View.VISIBLE)
								Setting_Pic();

							Intent intent = new Intent(
									Zenberia_CameraActivity.this,
									Zenberia_Share.class);
							intent.putExtra("filename", Save_Pic());
							startActivityForResult(intent, 2);
						}
						break;
					}

					return true;
				} else
					return false;
			}
		});

		// 新建摄像静态图对象
		mYCamera = new YCamera(this, mSurface, mHandler);
		if (mYCamera.get_Camera_Count() == 1)
			mCamera_Switch.setVisibility(View.GONE);

		if (mYCamera.IS_FRONT_CAMERA())
			mCamera_Flash.setVisibility(View.GONE);

		// Returning false lets the click listener below still fire. Press and release swap the
		// shown image for the before/after compare in modes 2 and 3.
		mCamera_Switch.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					mImageShow.setImageBitmap(mBit);
				else if (event.getAction() == MotionEvent.ACTION_UP)
					mImageShow.setImageBitmap(mYmeiRenBit);
				return false;
			}
		});

		// Cameras are switched only in live preview, and the flash button then follows the new
		// facing.
		mCamera_Switch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (Mode == 0) {
					mYCamera.Change_Camera();
					if (mYCamera.IS_FRONT_CAMERA())
						mCamera_Flash.setVisibility(View.GONE);
					else
						mCamera_Flash.setVisibility(View.VISIBLE);
				}
			}
		});

		mCamera_Flash.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The return value of Turn_ON_FLASH picks the on or off icon.
				if (mYCamera.Turn_ON_FLASH()) {
					mCamera_Flash.setBackgroundResource(R.drawable.btn_flash_on);
				} else {
					mCamera_Flash.setBackgroundResource(R.drawable.btn_flash_off);
				}
			}
		});

		// 监听方向
		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The listener only stores the latest axis values for use at shutter time; it is
		// registered while the activity is resumed (onResume) and unregistered in onPause.
		mSensorListener = new SensorEventListener() {
			// values[0..2] are the x, y and z acceleration in m/s², the units that the threshold
			// of 3 in mHandler is compared against.
			public void onSensorChanged(SensorEvent event) {
				xdata = event.values[0];
				ydata = event.values[1];
				zdata = event.values[2];
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};

		// 更新
		Intent intent = new Intent(
				Zenberia_CameraActivity.this,
				UpdateActivity.class);
		// Started last, so UpdateActivity appears over this screen once onCreate returns.
		startActivity(intent);
	}

	private SensorManager sensorMgr;
	private SensorEventListener mSensorListener;
	/**
	 * Latest accelerometer reading, updated continuously while the activity is resumed.
	 */
	private float xdata = 0;
	private float ydata = 0;
	private float zdata = 0;

	/**
	 * Copy taken when the shutter is pressed, so the capture is rotated by the phone's orientation
	 * at that moment rather than when the image arrives.
	 */
	private float xdata_cur = 0;
	private float ydata_cur = 0;
	private float zdata_cur = 0;

	/**
	 * Maps a horizontal drag on the image to the selected adjustment, in modes 2 and 3 once an
	 * entry has been chosen. ACTION_DOWN records the start x and the value at that moment. Each
	 * ACTION_MOVE scales the distance so that the right screen edge reaches the maximum and the
	 * left edge the minimum, passes the sum through mStruct's setter and shows the setter's return
	 * value, then reprocesses when mStruct reports a change. Returns true every time so the later
	 * events of the gesture keep arriving.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (Mode == 2 || Mode == 3) {
			if (mTopValue.getVisibility() == View.VISIBLE) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					xDown = event.getX();

					// settingTouch set this tag when the entry was chosen.
					switch ((Integer) (mTopValue.getTag())) {
					case 0:
						xCurNow = mStruct.getLeft_Eyes();
						break;
					case 1:
						xCurNow = mStruct.getRight_Eyes();
						break;
					case 2:
						xCurNow = mStruct.getBiLiang();
						break;
					case 3:
						xCurNow = mStruct.getZuiBa();
						break;
					case 4:
						xCurNow = mStruct.getMeiFu();
						break;
					case 5:
						xCurNow = mStruct.getMeiBai();
						break;
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (mMidTip.getVisibility() == View.VISIBLE)
						mMidTip.setVisibility(View.GONE);

					mFaceTips1.setVisibility(View.GONE);
					mFaceTips2.setVisibility(View.GONE);

					// A drag closes the panel at once instead of fading it.
					lypic_setting.setVisibility(View.GONE);

					// Example with mScreenWidth 1080, xDown 540 and xCurNow 0 on the Left_Eyes
					// range -21..21: moving to x 810 gives 270 / 540 * 21 = 10.5, cut to 10;
					// moving to x 270 gives -270 / 540 * 21 = -10.5, cut to -10.
					float dis = event.getX() - xDown;

					switch ((Integer) (mTopValue.getTag())) {
					case 0:
						int min = -21;
						int max = 21;
						int p1 = 0;
						if (dis > 0)
							p1 = (int) (dis / (mScreenWidth - xDown) * (max - xCurNow));
						else
							p1 = (int) (dis / xDown * (xCurNow - min));
						// The value shown is the setter's return, so any change the setter makes
						// to the value is what the user sees.
						p1 = mStruct.Set_Left_Eye((xCurNow + p1));
						if (p1 > 0)
							mTopValue.setText(getResources().getString(
									R.string.zuoyan)
									+ "+" + p1);
						else
							mTopValue.setText(getResources().getString(
									R.string.zuoyan)
									+ p1);

						break;

					case 1:
						int min2 = -21;
						int max2 = 21;
						int p2 = 0;
						if (dis > 0)
							p2 = (int) (dis / (mScreenWidth - xDown) * (max2 - xCurNow));
						else
							p2 = (int) (dis / xDown * (xCurNow - min2));
						p2 = mStruct.Set_Right_Eye((xCurNow + p2));
						if (p2 > 0)
							mTopValue.setText(getResources().getString(
									R.string.youyan)
									+ "+" + p2);
						else
							mTopValue.setText(getResources().getString(
									R.string.youyan)
									+ p2);
						break;

					case 2:
						int min3 = -21;
						int max3 = 21;
						int p3 = 0;
						if (dis > 0)
							p3 = (int) (dis / (mScreenWidth - xDown) * (max3 - xCurNow));
						else
							p3 = (int) (dis / xDown * (xCurNow - min3));
						p3 = mStruct.Set_BiLiang((xCurNow + p3));
						if (p3 > 0)
							mTopValue.setText(getResources().getString(
									R.string.biliang)
									+ "+" + p3);
						else
							mTopValue.setText(getResources().getString(
									R.string.biliang)
									+ p3);

						break;
					case 3:
						int min4 = -21;
						int max4 = 21;
						int p4 = 0;
						if (dis > 0)
							p4 = (int) (dis / (mScreenWidth - xDown) * (max4 - xCurNow));
						else
							p4 = (int) (dis / xDown * (xCurNow - min4));
						p4 = mStruct.Set_ZuiBa((xCurNow + p4));
						if (p4 > 0)
							mTopValue.setText(getResources().getString(
									R.string.zuiba)
									+ "+" + p4);
						else
							mTopValue.setText(getResources().getString(
									R.string.zuiba)
									+ p4);
						break;

					case 4:
						// MeiFu and MeiBai span -1 to 21 instead of -21 to 21.
						int min5 = -1;
						int max5 = 21;
						int p5 = 0;
						if (dis > 0)
							p5 = (int) (dis / (mScreenWidth - xDown) * (max5 - xCurNow));
						else
							p5 = (int) (dis / xDown * (xCurNow - min5));
						p5 = mStruct.Set_MeiFu((xCurNow + p5));
						if (p5 > 0)
							mTopValue.setText(getResources().getString(
									R.string.meifu)
									+ "+" + p5);
						else
							mTopValue.setText(getResources().getString(
									R.string.meifu)
									+ p5);
						break;
					case 5:
						int min6 = -1;
						int max6 = 21;
						int p6 = 0;
						if (dis > 0)
							p6 = (int) (dis / (mScreenWidth - xDown) * (max6 - xCurNow));
						else
							p6 = (int) (dis / xDown * (xCurNow - min6));
						p6 = mStruct.Set_MeiBai((xCurNow + p6));
						if (p6 > 0)
							mTopValue.setText(getResources().getString(
									R.string.meibai)
									+ "+" + p6);
						else
							mTopValue.setText(getResources().getString(
									R.string.meibai)
									+ p6);
						break;
					}

					// Values are scaled before processing: both eyes and ZuiBa are divided by 4,
					// MeiFu and BiLiang by 10, and MeiBai is halved with integer division, so
					// MeiBai 5 passes 2, while 10 and 42 are passed unchanged. Example: Left_Eyes
					// 12 becomes 3.0. This runs on the main thread for each move that changes a
					// value, and the two logs time the processing and the redraw.
					if (mStruct.isChange()) {
						long beautyStart = System.currentTimeMillis();

						mYmeiRenBit = mGalleNia
								.JY_Cosmetology(mStruct.getLeft_Eyes()
										/ (float) 4, mStruct.getRight_Eyes()
										/ (float) 4, mStruct.getZuiBa()
										/ (float) 4, 10, mStruct.getMeiFu()
										/ (float) 10, mStruct.getMeiBai() / 2, 42,
										mStruct.getBiLiang() / (float) 10);

						Log.v("devlog", "美化用时--> "
								+ (System.currentTimeMillis() - beautyStart));

						long refreshStart = System.currentTimeMillis();

						mImageShow.setImageBitmap(mYmeiRenBit);
						Log.v("devlog", "刷新用时--> "
								+ (System.currentTimeMillis() - refreshStart));
					}
				}
			}
		}
		return true;
	}

	/**
	 * Drag start x and the value selected at ACTION_DOWN; each ACTION_MOVE measures from these
	 * rather than from the previous move, so repeated moves do not add up.
	 */
	private float xDown;
	private int xCurNow;

}
