package com.zenberia.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

/** What a person and the phone do in the tests: touches, pictures, waiting for the app's work. */
final class Phone {
	/**
	 * Tests compare the blue channel, 140, against this colour.
	 */
	static final int SKIN = Color.rgb(220, 170, 140);

	static void touch(View view, int action, float x) {
		// Only x varies, and y is fixed at 10. The idle after each event runs whatever the touch
		// posted.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
		idle();
	}

	static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 1);
		touch(view, MotionEvent.ACTION_UP, 1);
	}

	static void tap(Activity screen, int id) {
		tap(screen.findViewById(id));
	}

	static void idle() {
		// Runs only tasks posted to the main looper. Background threads need awaitBeautify.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Bitmap picture(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	static byte[] jpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 95 still shifts colours slightly, so colour checks allow a tolerance.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** The bar's three labels, as "left / mid / right". */
	static String bar(Activity screen) {
		return text(screen, R.id.left_tx) + " / " + text(screen, R.id.mid_tx) + " / " + text(screen, R.id.right_tx);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static Bitmap showing(Activity screen) {
		// Throws ClassCastException if img_show holds anything but a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_show)).getDrawable()).getBitmap();
	}

	/** The camera that the screen holds open. */
	static Camera camera(Activity screen) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mYCamera"), "mCamera");
	}

	/** Takes a photo with the front camera's shutter, the camera delivering the given picture. */
	static void takePhoto(Activity screen, Bitmap photo) {
		// Must be set before the tap, since the shutter delivers CameraDevice.jpeg.
		CameraDevice.jpeg = jpeg(photo);
		tap(screen, R.id.mid_re);
	}

	/** Waits for the beautify thread to post its picture. */
	static void awaitBeautify(Activity screen) throws InterruptedException {
		// Polls at most 1000 times 10 ms, about 10 s, then returns without failing if loading
		// still shows.
		for (int i = 0; i < 1000 && shown(screen, R.id.loading); i++) {
			Thread.sleep(10);
			idle();
		}
	}
}
