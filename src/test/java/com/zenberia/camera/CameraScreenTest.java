/*
 * Launches the app's launcher activity on a phone faked by Robolectric shadows and checks the
 * camera screen. The tests cover the bar labels and views in preview and after a shot, front and
 * back shooting, the choice of preview and picture sizes, turning photos by accelerometer or EXIF,
 * gallery picks, flash and the double back press. State is reached through Phone's helpers, with
 * CameraDevice supplying the JPEG that each shutter delivers.
 */
package com.zenberia.camera;

import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static com.zenberia.camera.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Button;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

	@Test
	public void launcherStartsInPreviewMode() throws Exception {
		// Camera 0 faces front and camera 1 faces back.
		Activity screen = Launcher.launch(CAMERA_FACING_FRONT, CAMERA_FACING_BACK);
		assertTrue(screen instanceof Zenberia_CameraActivity);
		assertPreview(screen);
	}

	@Test
	public void shutterTakesPhotoFrontDirectlyBackAfterFocus() throws Exception {
		Activity screen = Launcher.launch(CAMERA_FACING_FRONT, CAMERA_FACING_BACK);
		// The front camera shoots at once, so the shot shows straight away at its own 40-pixel
		// width.
		takePhoto(screen, picture(40, 20, Color.RED));
		assertEquals("重拍 / 自然美化 / 保存", bar(screen));
		assertTrue(shown(screen, R.id.img_show));
		assertFalse(shown(screen, R.id.camera_surface));
		assertEquals(40, showing(screen).getWidth());

		screen = Launcher.launch(CAMERA_FACING_FRONT, CAMERA_FACING_BACK);
		// Switching makes the back camera current, and its shutter only requests focus, so the bar
		// keeps the preview labels until the focus callback arrives.
		tap(screen, R.id.camera_switch);
		takePhoto(screen, picture(40, 20, Color.RED));
		assertEquals("相册 / 拍照 / 设置", bar(screen));
		Camera back = camera(screen);
		assertTrue(shadowOf(back).hasRequestedAutoFocus());
		// Reporting focus success lets the back camera take the picture, and idle then runs the
		// posted work.
		shadowOf(back).invokeAutoFocusCallback(true, back);
		idle();
		assertEquals("重拍 / 自然美化 / 保存", bar(screen));
	}

	@Test
	public void silentShutterTakesNextPreviewFrame() throws Exception {
		// With photo_sound off in ADB_SETTINGS, the shutter takes the next preview frame.
		RuntimeEnvironment.getApplication().getSharedPreferences("ADB_SETTINGS", Context.MODE_PRIVATE).edit()
				.putBoolean("photo_sound", false).commit();
		Activity screen = Launcher.launch(CAMERA_FACING_FRONT, CAMERA_FACING_BACK);
		// Creates and sizes the surface so that the camera's preview is set up.
		surfaceShown(screen, true);
		tap(screen, R.id.mid_re);
		assertEquals("相册 / 拍照 / 设置", bar(screen));
		Camera.Size size = camera(screen).getParameters().getPreviewSize();
		// An NV21 frame holds width*height*3/2 bytes, a full Y plane plus quarter-size V and U
		// planes; for 640x480 that is 460800. CameraDevice's encoder decodes these zero bytes.
		shadowOf(camera(screen)).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		idle();
		assertEquals("重拍 / 自然美化 / 保存", bar(screen));
		assertEquals(size.width, showing(screen).getWidth());
	}

	/** The window system's part: the camera's surface is created (when asked) and sized. */
	static void surfaceShown(Activity screen, boolean created) {
		// Calls every callback the app added to the fake holder, so the screen reacts as it would
		// on a real phone.
		SurfaceView surface = screen.findViewById(R.id.camera_surface);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			if (created)
				callback.surfaceCreated(surface.getHolder());
			callback.surfaceChanged(surface.getHolder(), 0, surface.getWidth(), surface.getHeight());
		}
	}

	/** Of the camera's sizes, preview and picture take the one closest to the surface's shape (320x398 here). */
	@Test
	public void sizesClosestToTheSurfaceAreChosen() throws Exception {
		Activity screen = Launcher.launch(CAMERA_FACING_FRONT, CAMERA_FACING_BACK);
		Camera.Parameters params = camera(screen).getParameters();
		// Of the preview sizes, only 320x400 is close to 320x398. Among the pictures, the test
		// expects 480x600 over 2400x3000, which has the same shape.
		params.set("preview-size-values", "640x480,320x400");
		params.set("picture-size-values", "640x480,2400x3000,480x600");
		// Only surfaceChanged is sent, which is enough for the sizes to be chosen again.
		surfaceShown(screen, false);
		assertEquals(400, camera(screen).getParameters().getPreviewSize().height);
		assertEquals(600, camera(screen).getParameters().getPictureSize().height);
	}

	/** The photo turns by the phone's orientation at the shutter: which corner the marked one lands in. */
	@Test
	public void photoTurnsByOrientationAtShutter() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before launch, so the screen finds it when it starts
		// listening.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Activity screen = Launcher.launch(CAMERA_FACING_FRONT, CAMERA_FACING_BACK);
		Bitmap marked = picture(40, 20, Color.BLUE);
		// Marks the top-left 20x10 quarter red, so each turn is seen by where the red lands.
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 10; y++)
				marked.setPixel(x, y, Color.RED);
		// phone up, upside down, lying on its left side, lying on its right side
		float[][] gravity = { { 0, 9.8f }, { 0, -9.8f }, { -9.8f, 0 }, { 9.8f, 0 } };
		// Upright, the 40x20 shot turns into 20x40 with the mark at the bottom right; lying on a
		// side keeps 40x20 but moves the mark to another corner.
		String[] corners = { "20x40 bottom right", "20x40 top left", "40x20 bottom left", "40x20 top right" };
		for (int i = 0; i < gravity.length; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { gravity[i][0], gravity[i][1], 0 }).build());
			takePhoto(screen, marked);
			Bitmap photo = showing(screen);
			int w = photo.getWidth(), h = photo.getHeight();
			// Corners are read 2 pixels in, and red above 200 counts as the mark, allowing for
			// JPEG loss.
			String corner = Color.red(photo.getPixel(2, 2)) > 200 ? "top left"
					: Color.red(photo.getPixel(w - 3, 2)) > 200 ? "top right"
					: Color.red(photo.getPixel(2, h - 3)) > 200 ? "bottom left" : "bottom right";
			assertEquals(corners[i], w + "x" + h + " " + corner);
			// Retake returns to preview so the next shutter can fire.
			tap(screen, R.id.left_re);
		}

		// the phone's orientation is followed only while the screen is in front
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		// Pausing must unregister every sensor listener, and resuming must register exactly one.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
		assertEquals(1, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void pickedPhotoShowsTurnedByExifAndScaled() throws Exception {
		Activity screen = Launcher.launch(CAMERA_FACING_FRONT, CAMERA_FACING_BACK);
		tap(screen, R.id.left_re);
		// The album button asks for a picture through ACTION_GET_CONTENT and waits for the result.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("相册 / 拍照 / 设置", bar(screen));

		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg(picture(1400, 700, Color.GREEN)));
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		// Registers Gallery under the authority gallery so that the content Uri below resolves to
		// the file.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/" + file.getPath())));
		assertEquals("重拍 / 自然美化 / 保存", bar(screen));
		// Turned by EXIF, the picture is 700x1400; scaled to 640 high at the same shape, it
		// becomes 320x640.
		assertEquals(320, showing(screen).getWidth());
		assertEquals(640, showing(screen).getHeight());
	}

	/** The phone's gallery: each content Uri's path names a file, given back as DATA and as its bytes. */
	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row whose DATA column is the Uri's path, so a reader of DATA gets the file path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		/**
		 * Only query and openFile matter here; the rest answer with fixed values.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return "image/jpeg"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void cameraSwitchAndFlash() throws Exception {
		Activity screen = Launcher.launch(CAMERA_FACING_FRONT, CAMERA_FACING_BACK);
		// On the front camera the switch shows and the flash stays hidden.
		assertTrue(shown(screen, R.id.camera_switch));
		assertFalse(shown(screen, R.id.camera_flash));
		tap(screen, R.id.camera_switch);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shown(screen, R.id.camera_flash));
		Button flash = screen.findViewById(R.id.camera_flash);
		// The screen's YCamera is read by reflection to check its flash flag.
		YCamera camera = ReflectionHelpers.getField(screen, "mYCamera");
		assertFalse(camera.IS_FLASH_MODE_ON());
		flash.performClick();
		assertTrue(camera.IS_FLASH_MODE_ON());
		// The flash mode reaches the camera's parameters, and the button's background follows it.
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera(screen).getParameters().getFlashMode());
		assertEquals(R.drawable.btn_flash_on, shadowOf(flash.getBackground()).getCreatedFromResId());
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(screen).getParameters().getFlashMode());
		assertEquals(R.drawable.btn_flash_off, shadowOf(flash.getBackground()).getCreatedFromResId());
		tap(screen, R.id.camera_switch);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertFalse(shown(screen, R.id.camera_flash));

		// With a single camera the switch is hidden.
		assertFalse(shown(Launcher.launch(CAMERA_FACING_FRONT), R.id.camera_switch));
	}

	@Test
	public void retakeReturnsToPreview() throws Exception {
		Activity screen = Launcher.launch(CAMERA_FACING_FRONT, CAMERA_FACING_BACK);
		takePhoto(screen, picture(40, 20, Color.RED));
		tap(screen, R.id.left_re);
		assertPreview(screen);
	}

	/** The live preview: the camera's surface shows, the bar reads 相册 / 拍照 / 设置. */
	static void assertPreview(Activity screen) {
		assertEquals("相册 / 拍照 / 设置", bar(screen));
		assertTrue(shown(screen, R.id.camera_surface));
		assertFalse(shown(screen, R.id.img_show));
	}

	@Test
	public void secondBackWithinASecondCloses() throws Exception {
		Activity screen = Launcher.launch(CAMERA_FACING_FRONT, CAMERA_FACING_BACK);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		screen.dispatchKeyEvent(back);
		assertEquals("1秒内再按一次退出！", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// 1100 ms passes, more than the one-second window, so the next press counts as a first
		// press again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// Clears the last toast so the next check sees a new one.
		ShadowToast.reset();
		screen.dispatchKeyEvent(back);
		assertEquals("1秒内再按一次退出！", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// This press comes within a second of the last, so the screen finishes.
		screen.dispatchKeyEvent(back);
		assertTrue(screen.isFinishing());
	}
}
