package com.zenberia.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.OutputStream;

/**
 * The device's part of the camera where Robolectric's ShadowCamera hands empty bytes: takePicture
 * delivers the JPEG that the test gives, as a camera would.
 */
@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {
	/**
	 * Static, so that Phone.takePhoto can set it before the shutter. Every later shot gets the
	 * last picture set.
	 */
	static byte[] jpeg;

	@RealObject private Camera camera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpegCallback) {
		// Shutter, then JPEG, as a camera calls back. A null shutter callback throws here.
		shutter.onShutter();
		jpegCallback.onPictureTaken(jpeg, camera);
	}

	/**
	 * The phone's JPEG encoder for preview frames, which Robolectric's native graphics lack: NV21
	 * (a Y plane, then V and U for each 2x2 block) to RGB, compressed by Bitmap.
	 */
	@Implements(YuvImage.class)
	public static class Nv21Encoder {
		@RealObject private YuvImage image;

		@Implementation
		protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
			int w = image.getWidth(), h = image.getHeight();
			byte[] nv21 = image.getYuvData();
			int[] colors = new int[w * h];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++) {
					// c is the V,U pair shared by each 2x2 block. With w=h=4, pixel (3,1) reads 16
					// + 0*4 + 1*2 = 18.
					int l = (nv21[y * w + x] & 0xFF) - 16, c = w * h + (y / 2) * w + (x / 2) * 2;
					int v = (nv21[c] & 0xFF) - 128, u = (nv21[c + 1] & 0xFF) - 128;
					// Each channel is clamped to 0..255 before shifting, so a negative value never
					// spills into the neighbouring channel.
					colors[y * w + x] = 0xFF000000 | clamp(1.164 * l + 1.596 * v) << 16
							| clamp(1.164 * l - 0.813 * v - 0.391 * u) << 8 | clamp(1.164 * l + 2.018 * u);
				}
			return Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		}

		private static int clamp(double value) {
			return (int) Math.max(0, Math.min(255, value));
		}
	}
}
