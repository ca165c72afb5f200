/*
 * Drives one android.hardware.Camera that previews into a given SurfaceView and delivers photos as
 * rotated Bitmaps to a caller's Handler in messages with what 0. Photos come by two routes:
 * Take_Pic uses takePicture, first autofocusing on the back camera, and Take_Pic_Nosound sets
 * bTakepic so that the next preview frame is converted instead. The camera is opened through
 * get_Camera and set up by Reset_Camera_Settings before preview starts. The surface callbacks
 * reopen it, reconfigure it for the current size and release it. mFacing (true means back) decides
 * which camera is opened and how photos are rotated. pwidth and pheight, chosen during setup, are
 * the dimensions used to decode preview frames.
 */
package com.zenberia.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class YCamera implements SurfaceHolder.Callback,Camera.PreviewCallback {
	private Context mContext;
	private final String TAG = "YCamera";
	private Camera mCamera = null;
	private Boolean mFacing = false;/*是否为后置摄像头  true为后置*/
	private Boolean mFLASH_MODE = false; /*是否开启灯光*/
	private Boolean mPicTaken = false;	/*是否正在拍照*/
	private SurfaceHolder mHolder; 		/*初始化holder*/
	private SurfaceView mSurface;		/*初始化surface*/
	private Handler mHandler;
	public boolean bTakepic = false;
	
	/*自动对焦*/
	private  AutoFocusCallback autofocus = new AutoFocusCallback() {
		
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	};
	
	 private ShutterCallback shutterCallback = new ShutterCallback() {   
	      public void onShutter() {   
	        } };
	        
	        
	 private PictureCallback rawCallback = new PictureCallback() {   
	      public void onPictureTaken(byte[] data, Camera camera) {   
	      } 
	 };
	        
	 private PictureCallback jpegCallback = new PictureCallback() {   
	     public void onPictureTaken(byte[] data, Camera camera) { 
	    	// Clears mPicTaken only after the Bitmap is posted, so Take_Pic ignores new requests
	    	// until this capture has been delivered.
	    	Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
	    	bm = adjustPhotoRotation(bm);
	    	mHandler.obtainMessage(0, bm).sendToTarget();
	    	mPicTaken = false;
	  
	     }   
	};  
	        /**
	         * Back camera: turns the image 90 degrees. Front camera: flips it vertically, then
	         * turns it -90 degrees. In both cases width and height swap, so a 640x480 frame
	         * becomes 480x640.
	         */
	        private Bitmap adjustPhotoRotation(Bitmap bm){
	        	//调整方向
	        	int orientationDegree = 90;
	
	            Matrix m = new Matrix();
	            if(!mFacing)
	            {
	            	m.setScale(1, -1);
	            	orientationDegree = -90;
	            }
	            m.postRotate(orientationDegree);
	            return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	        }
	
	public void setTakepicMark(boolean mark)
	{
		bTakepic = mark;
	}
	
	public void setmPicTaken(Boolean mPicTaken) {
		this.mPicTaken = mPicTaken;
	}

	public Boolean getmPicTaken() {
		return mPicTaken;
	}



	public YCamera(Context context,SurfaceView surfaceview, Handler handler){
		mContext = context;
		mSurface = surfaceview;
		mHandler = handler;
		mHolder = surfaceview.getHolder();/*初始化holder*/
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mHolder.addCallback(this); 
        // Opens the front camera at once; surfaceCreated opens a camera again later, first
        // releasing this one.
        get_Camera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}
	
	/*切换闪光模式*/
	public boolean Turn_ON_FLASH(){
		if(!mFLASH_MODE){
			Camera.Parameters params = mCamera.getParameters();
			params.setFlashMode(Parameters.FLASH_MODE_ON);
			mCamera.setParameters(params);
			mFLASH_MODE = true;
		}
		else{
			Camera.Parameters params = mCamera.getParameters();
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(params);
			mFLASH_MODE = false;
		}
		return mFLASH_MODE;
	}

	/****************** 
	 * 当前是否为前置摄像头
	 */
	public  boolean IS_FRONT_CAMERA(){
	     return !mFacing; 
	}
	
	/*是否开启闪光*/
	public boolean IS_FLASH_MODE_ON(){
		return mFLASH_MODE;
	}
	
	/*拍照*/
	public void Take_Pic(){
		if(!mPicTaken)
		{
			mPicTaken = true;
			if(mFacing)
			{
			   mCamera.autoFocus(autofocus);
			}else{
	    		mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
	    		}
		}
	}
	
	/**
	 * Only sets a flag; onPreviewFrame does the capture on the next frame, without calling
	 * takePicture.
	 */
	public void Take_Pic_Nosound(){
		bTakepic = true;		
	}
	

	
	/*自动聚焦*/
	public void AutoFocus()
	{
		mCamera.autoFocus(null);
	}
	/* 更改摄像头*/
	 public void Change_Camera(){
		 /*如果是前置摄像头，更改为后置摄像头*/
		 if(!mFacing){
			 get_Camera(CameraInfo.CAMERA_FACING_BACK);
			 mFacing = true;
		 }
		 else{/*如果是后置摄像头，更改为前置摄像头*/
			 get_Camera(CameraInfo.CAMERA_FACING_FRONT);
			 mFacing = false;
		 }

		 // The new camera starts with default parameters and no preview display, so it must be
		 // reconfigured before startPreview.
		 Reset_Camera_Settings();
		 mCamera.startPreview();
	 }
	 
	 public int get_Camera_Count(){
		 return Camera.getNumberOfCameras();
	 }
	 
	 private void get_Camera(int camera_facing){
		
			 
		 /*如果摄像头已经存在，释放它*/
		 if(mCamera != null)
		 {
			 // The old camera is released first, because a device camera already held cannot be
			 // opened again.
			 this.Release_Camera();/*如果已经存在，这释放摄像头*/
		 }
			 
		 /*开启摄像头*/
		 		 
		 CameraInfo cameraInfo = new CameraInfo();
		 int cameraCount = Camera.getNumberOfCameras();
         try {
	     for(int camIdx = 0; camIdx < cameraCount; camIdx++){
	         Camera.getCameraInfo(camIdx, cameraInfo);
		     if(cameraInfo.facing == camera_facing){
			     mCamera = Camera.open(camIdx);
			     break;
			 }
		 }
	      // No camera matched the facing: Camera.open() opens the first back-facing camera, and
	      // mFacing is set to true to match.
	      if(mCamera == null){
	    	  mCamera = Camera.open();
	    	  mFacing = true;
	      }
		    
		/*设置摄像头方向*/	
		
	    	if(mCamera != null)
			{
		    	// Preview is turned 90 degrees in any orientation other than landscape.
		    	if (mSurface.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
		           {
					mCamera.setDisplayOrientation(90);
		           }
			    else
	 	           {
			    	mCamera.setDisplayOrientation(0);
		           }
	    	}

		 }
		catch (Exception e) {
			// Failures are only logged, so mCamera may still be null afterwards.
			Log.e(TAG, e.getMessage());
		}
	}
	 
	 private void Release_Camera(){
		 try {
			 if(mCamera != null )
			 {
				 // The preview callback is cleared before stopping, so onPreviewFrame is no longer
				 // called for this camera; mCamera is set to null so get_Camera and this method
				 // can tell nothing is open.
				 mCamera.setPreviewCallback(null);
				 mCamera.stopPreview();
				 mCamera.release();/*首先释放摄像头*/
				 mCamera = null;
			 }
		 } catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		 
	 }
	
	 /**
	  * Preview size chosen by Reset_Camera_Settings; onPreviewFrame needs it to interpret the raw
	  * frame bytes.
	  */
	 private int pwidth=0,pheight=0,previewSize=0;
	/*摄像头设置*/
	private void Reset_Camera_Settings(){
		try {
				Camera.Parameters params = mCamera.getParameters();
				List<Size> pictureSizes = params.getSupportedPictureSizes();
				List<Size> previewSizes = params.getSupportedPreviewSizes();
																/*照片格式为jpg*/
				params.setPictureFormat(ImageFormat.JPEG);
				if(mFLASH_MODE)/*判断是否开启闪光*/
					params.setFlashMode(Parameters.FLASH_MODE_ON);
				else
					params.setFlashMode(Parameters.FLASH_MODE_OFF);
				
				// Format and flash are applied now; the sizes chosen below go in the second
				// setParameters call.
				mCamera.setParameters(params);
				
				int w = mSurface.getWidth();
				int h = mSurface.getHeight();
				// Surface width over height, compared with each size's width over height. A
				// 1080x1920 surface gives 0.5625: 1280x720 differs by about 1.22 and 640x480 by
				// about 0.77, so 640x480 is chosen. A zero-sized surface gives NaN or infinity, no
				// size matches, index stays -1, and get(-1) throws into the catch.
				float f = (float)w/(float)h;
				float minDiff = Float.MAX_VALUE,diff;
				int index = -1;
				for(int i= 0;i<previewSizes.size();i++){
					Size t = previewSizes.get(i);
					diff = Math.abs(((float)t.width/(float)t.height) - f);
				    if(diff<minDiff){
				    	minDiff = diff;
				    	index = i;
				    	}
				   }
				pwidth = previewSizes.get(index).width;
				pheight = previewSizes.get(index).height;
				params.setPreviewSize(pwidth, pheight);
				Log.v("camtrace","with = "+previewSizes.get(index).width+" height= "+previewSizes.get(index).height);
				
				// Picture sizes are matched the same way, but only sizes with both sides under
				// 2000 can be chosen. If none qualifies, get(-1) throws and the rest of the setup,
				// including the preview display, is skipped.
				index = -1;
				minDiff = Float.MAX_VALUE;
				for(int i= 0;i<pictureSizes.size();i++){
					Size t = pictureSizes.get(i);
					diff = Math.abs(((float)t.width/(float)t.height) - f);
				    if(diff<minDiff){
				    	if(t.width < 2000&&t.height < 2000)
				    	{
				    	minDiff = diff;
				    	index = i;
				    	}
				    }
				   }
				Log.v("camtrace","with = "+pictureSizes.get(index).width+" height= "+pictureSizes.get(index).height);
				params.setPictureSize(pictureSizes.get(index).width, pictureSizes.get(index).height);
				
				
				mCamera.setParameters(params);

				// Frames are sent to onPreviewFrame, which does nothing unless bTakepic is set.
				mCamera.setPreviewCallback(this);
				mCamera.setPreviewDisplay(mHolder);

				
		
			
		} catch (Exception e) {
			Log.e("camera", "Reset_Camera_Settings:"+e.getMessage());
		}
		
	}
	
	
	

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try {
			// Preview is stopped before reconfiguring and restarted after, so the new sizes take
			// effect for the changed surface.
			mCamera.stopPreview();/*首先停止预览*/
			Reset_Camera_Settings();
			mCamera.startPreview();/*开始预览*/
		} catch (Exception e) {
			Log.e("camera", "surfaceChanged:"+e.getMessage());
		}
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Reopens whichever camera mFacing names; get_Camera releases any camera still open.
			if(!mFacing)
			{
				this.get_Camera(CameraInfo.CAMERA_FACING_FRONT);
			}
			else
				{
					this.get_Camera(CameraInfo.CAMERA_FACING_BACK);
				} 
		} catch (Exception e) {
			Log.e("camera", "surfaceCreated:"+e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.Release_Camera();/*释放摄像头*/
		
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if(bTakepic)
		{
			// The data is taken as NV21 with the preview size chosen earlier, encoded as JPEG at
			// quality 80, decoded and rotated like a takePicture photo. The flag is then cleared,
			// so one request yields one frame.
			YuvImage img = new YuvImage(data, ImageFormat.NV21, pwidth, pheight, null);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			img.compressToJpeg(new Rect(0, 0, pwidth, pheight), 80,bos);
			Log.v("camera","call back");
			Bitmap bm= BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size());
			bm = adjustPhotoRotation(bm);
	    	mHandler.obtainMessage(0, bm).sendToTarget();
			bTakepic = false;
		}
	}
}
