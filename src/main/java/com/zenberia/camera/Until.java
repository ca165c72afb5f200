package com.zenberia.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class Until {

	// scales bitmaps taller than 640 down to a height of 640 using the given aspect ratio
	public static Bitmap Format_Bitmap(Bitmap bmp,int cur_width,int cur_height)
	{
		
		if(bmp.getHeight()>640)
		{
			Matrix m=new Matrix();
			// The target ratio comes from the arguments, not from the bitmap, so the result can be
			// stretched. For example, 3:4 gives 480x640.
			float cur_p=(float)cur_width/cur_height;
			
			int new_width=(int) (cur_p*640);
			int new_height=640;
			float sw=(float) new_width/bmp.getWidth();
			float sh=(float) new_height/bmp.getHeight();
			m.setScale(sw, sh);
			return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		}
		else
		{
			return bmp;
		}
	}
	/**
	 * Returns a new bitmap; the source bitmap is left as it is.
	 */
	public static Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {    
	   Matrix m = new Matrix();    
	   m.postRotate(orientationDegree);    
	   return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	} 
	// scales bitmaps taller than 640 down to a height of 640, keeping their own aspect ratio
	public static Bitmap Format_Bitmap_Real(Bitmap bmp)
	{
		
		if(bmp.getHeight()>640)
		{
			Matrix m=new Matrix();
			float cur_p=(float)bmp.getWidth()/bmp.getHeight();
			
			// For example, 1200x1600 becomes 480x640.
			int new_width=(int) (cur_p*640);
			int new_height=640;
			float sw=(float) new_width/bmp.getWidth();
			float sh=(float) new_height/bmp.getHeight();
			m.setScale(sw, sh);
			return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		}
		else
		{
			return bmp;
		}
	}
	// scales any bitmap to a 150x150 icon
	public static Bitmap Format_Bitmap_Icon(Bitmap bmp)
	{
		
		{
			Matrix m=new Matrix();
			
			int new_height=150;
			int new_width=150;
			// The two axes are scaled separately, so a non-square source is distorted to fit.
			float sw=(float) new_width/bmp.getWidth();
			float sh=(float) new_height/bmp.getHeight();
			m.setScale(sw, sh);
			return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		}
	}
}
