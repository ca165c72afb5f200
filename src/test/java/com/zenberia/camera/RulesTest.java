/*
 * Checks two helpers outside any screen: Zenberia_Struct's clamping and change flag, and Until's
 * scaling, icon sizing and rotation of bitmaps.
 */
package com.zenberia.camera;

import static com.zenberia.camera.Phone.picture;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the beautify and the photo rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void structClampsFlagsChangeAndRestoresDefaults() {
		Zenberia_Struct struct = new Zenberia_Struct();
		// 35 is cut to 20 and marks a change; setting it again leaves the value at 20, so no
		// change is reported.
		assertEquals(20, struct.Set_Left_Eye(35));
		assertTrue(struct.isChange());
		assertEquals(20, struct.Set_Left_Eye(35));
		assertFalse(struct.isChange());
		assertEquals(-20, struct.Set_Left_Eye(-35));
		assertEquals(-20, struct.Set_Right_Eye(-99));
		assertEquals(20, struct.Set_Right_Eye(99));
		assertEquals(-20, struct.Set_BiLiang(-99));
		assertEquals(20, struct.Set_BiLiang(99));
		assertEquals(-20, struct.Set_ZuiBa(-99));
		assertEquals(20, struct.Set_ZuiBa(99));
		// MeiFu and MeiBai range from 0 to 20, while the other four range from -20 to 20.
		assertEquals(0, struct.Set_MeiFu(-5));
		assertEquals(20, struct.Set_MeiFu(99));
		assertEquals(0, struct.Set_MeiBai(-5));
		assertEquals(5, struct.Set_MeiBai(5));
		assertEquals(20, struct.Set_MeiBai(99));
		struct.setDefault();
		assertEquals("12 16 -8 -4 8 6", struct.getLeft_Eyes() + " " + struct.getRight_Eyes() + " "
				+ struct.getBiLiang() + " " + struct.getZuiBa() + " " + struct.getMeiFu() + " " + struct.getMeiBai());
	}

	@Test
	public void untilScalesAndTurnsBitmaps() {
		Bitmap small = picture(100, 200, Color.RED);
		// A bitmap that is already small enough comes back as the same object.
		assertSame(small, Until.Format_Bitmap(small, 3, 4));
		assertSame(small, Until.Format_Bitmap_Real(small));
		// 900x1600 scales to 480x640, which is 640 high at 3:4, while Format_Bitmap_Real keeps the
		// 9:16 shape at 360x640.
		assertEquals("480x640", size(Until.Format_Bitmap(picture(900, 1600, Color.RED), 3, 4)));
		assertEquals("360x640", size(Until.Format_Bitmap_Real(picture(900, 1600, Color.RED))));
		// A 300x100 picture becomes a 150x150 square icon.
		assertEquals("150x150", size(Until.Format_Bitmap_Icon(picture(300, 100, Color.RED))));
		Bitmap wide = picture(40, 20, Color.RED);
		// Turning by 90 gives a new 20x40 bitmap and leaves the 40x20 input as it was.
		assertEquals("20x40", size(Until.adjustPhotoRotation(wide, 90)));
		assertEquals("40x20", size(wide));
	}

	private static String size(Bitmap bitmap) {
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}
}
