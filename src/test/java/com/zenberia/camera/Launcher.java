package com.zenberia.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera.CameraInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * Starts the app as the phone's launcher does, under Robolectric: resolves the manifest's
 * MAIN/LAUNCHER activity, starts it on a phone with a front and a back camera and prints what the
 * screen shows. Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/** Starts the launcher activity with a camera of each given facing, in that order. */
	static Activity launch(int... facings) throws Exception {
		// ShadowCamera holds camera info statically. Without clearing, a one-camera launch would
		// still see earlier cameras.
		ShadowCamera.clearCameraInfo();
		for (int i = 0; i < facings.length; i++) {
			CameraInfo info = new CameraInfo();
			info.facing = facings[i];
			// The index becomes the camera id, in the order given.
			ShadowCamera.addCameraInfo(i, info);
		}
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Returns null when the manifest has no MAIN/LAUNCHER activity for this package, and the
		// next line then throws.
		ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
		main.setClassName(context, launcher.activityInfo.name);
		// setup runs the activity through create, start and resume, as a launch would.
		return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
				.asSubclass(Activity.class), main).setup().get();
	}

	@Test
	public void start() throws Exception {
		Activity screen = launch(CameraInfo.CAMERA_FACING_FRONT, CameraInfo.CAMERA_FACING_BACK);
		System.out.println(screen.getClass().getSimpleName() + " shows:");
		System.out.println("  bar: " + Phone.bar(screen));
		System.out.println("  camera_switch shown: " + Phone.shown(screen, R.id.camera_switch));
		System.out.println("  camera_flash shown: " + Phone.shown(screen, R.id.camera_flash));
	}
}
