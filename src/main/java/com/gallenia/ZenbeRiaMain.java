/*
 * Bridges Java to two native libraries loaded once at class initialisation. YJ_Loc turns a Bitmap
 * into bytes through MyUtil, keeps its height and width, and returns native Facedetection's
 * result. JY_Cosmetology rebuilds a Bitmap from native Cosmetology's bytes using those kept sizes,
 * so a YJ_Loc call must come first.
 */
package com.gallenia;

import android.graphics.Bitmap;

public class ZenbeRiaMain {
	// 高度及宽度
	private int imgh;
	private int imgw;
	private int imgpnum;
	static {
		System.loadLibrary("JY_FaceSDK");
		System.loadLibrary("JYJni");
	}
	public native void YmrInin();
	public native int Facedetection(byte[] pixlst,int w, int h, int d);
	public native void free();
	public native byte[] Cosmetology(double lefteyeMultiple, double righteyeMultiple,
			double mouthMultiple,
			double fre,
			double mfle,
			double level, 
			double Contrast,
			double V1);
	public void JY_ini(){
		YmrInin();
	}
	public int YJ_Loc(Bitmap bitmap){
		byte[] bufflst=MyUtil.getRGBByBitmap(bitmap);
		imgh=bitmap.getHeight();
		imgw=bitmap.getWidth();
		imgpnum=Facedetection(bufflst,imgw,imgh,24);
		return imgpnum;
	}
	public Bitmap JY_Cosmetology(double lefteyeMultiple, double righteyeMultiple,
			double mouthMultiple,
			double fre,
			double mfle,
			double level,
			double Contrast,
			double V1){
		byte[] bufflst=Cosmetology(lefteyeMultiple, righteyeMultiple,mouthMultiple,fre,mfle,level,Contrast,V1);
		// Before any YJ_Loc call, imgw and imgh are still 0.
		return MyUtil.createMyBitmap(bufflst,imgw,imgh);
		
	}
	public void JY_Free(){
		free();
	}
}
