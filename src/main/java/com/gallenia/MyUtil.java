package com.gallenia;

import android.graphics.Bitmap;

/**
 * Converts between bitmaps and the 24-bit pictures of the face SDK: R, G, B bytes per pixel, row by
 * row.
 */
public class MyUtil {
	/**
	 * Alpha is dropped, since each cast keeps only the low 8 bits of its shift. A 40x20 bitmap
	 * gives 40*20*3 = 2400 bytes.
	 */
	public static byte[] getRGBByBitmap(Bitmap bitmap){
		int w=bitmap.getWidth();
		int h=bitmap.getHeight();
		int[] pixels=new int[w*h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] rgb=new byte[w*h*3];
		for(int i=0;i<pixels.length;i++){
			rgb[i*3]=(byte)(pixels[i]>>16);
			rgb[i*3+1]=(byte)(pixels[i]>>8);
			rgb[i*3+2]=(byte)pixels[i];
		}
		return rgb;
	}
	public static Bitmap createMyBitmap(byte[] rgb,int w,int h){
		int[] pixels=new int[w*h];
		for(int i=0;i<pixels.length;i++){
			// rgb needs at least w*h*3 bytes. &0xFF keeps a byte such as 0x80 at 128 rather than
			// sign-extending it into the other channels.
			pixels[i]=0xFF000000|(rgb[i*3]&0xFF)<<16|(rgb[i*3+1]&0xFF)<<8|(rgb[i*3+2]&0xFF);
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}
}
