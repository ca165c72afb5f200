/*
 * Drives the camera activity into its settings screen and checks three things: that the switches
 * show and write the "ADB_SETTINGS" preferences, that the camera's take-picture state follows a
 * switch changed there, and that the about and feedback buttons reach their targets. All three
 * tests share the settings helper, which starts from a freshly launched camera.
 */
package com.zenberia.camera;

import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static com.zenberia.camera.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Opens the settings screen from the camera's preview mode. */
	static Activity settings(Activity camera) {
		tap(camera, R.id.right_re);
		Intent started = shadowOf(camera).getNextStartedActivity();
		// Tapping right_re may first start UpdateActivity; when it does, the settings intent is
		// the next one started, so that prompt is skipped.
		if (started.getComponent().getClassName().equals(UpdateActivity.class.getName()))
			started = shadowOf(camera).getNextStartedActivity();
		assertEquals(Zenberia_Setting.class.getName(), started.getComponent().getClassName());
		// The screen is built from the very intent the camera sent, so any extras carry over;
		// setup() takes it through create, start and resume.
		return Robolectric.buildActivity(Zenberia_Setting.class, started).setup().get();
	}

	@Test
	public void switchesShowAndStoreTheSettingsThatTheCameraFollows() throws Exception {
		SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("ADB_SETTINGS", Context.MODE_PRIVATE);
		stored.edit().putBoolean("save_src", false).commit();
		Activity camera = Launcher.launch(CAMERA_FACING_FRONT, CAMERA_FACING_BACK);
		Activity settings = settings(camera);
		Switch_Bustton saveSrc = settings.findViewById(R.id.p), sound = settings.findViewById(R.id.p2);
		assertFalse(saveSrc.isNowState());
		// No photo_sound value is stored here, yet the switch shows on, so a missing value counts
		// as on.
		assertTrue(sound.isNowState());
		// A single ACTION_DOWN is enough to flip the switch and write the preference; no ACTION_UP
		// is sent.
		touch(sound, MotionEvent.ACTION_DOWN, 1);
		assertFalse(sound.isNowState());
		assertFalse(stored.getBoolean("photo_sound", true));
		touch(saveSrc, MotionEvent.ACTION_DOWN, 1);
		assertTrue(saveSrc.isNowState());
		assertTrue(stored.getBoolean("save_src", false));

		tap(camera, R.id.mid_re);
		assertEquals("相册 / 拍照 / 设置", bar(camera));
		// mYCamera is read by reflection; bTakepic must be set after the shutter tap.
		assertTrue(((YCamera) ReflectionHelpers.getField(camera, "mYCamera")).bTakepic);

		settings.findViewById(R.id.title_back).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aboutShowsItsLayout() throws Exception {
		Activity settings = settings(Launcher.launch(CAMERA_FACING_FRONT, CAMERA_FACING_BACK));
		settings.findViewById(R.id.bt_two).performClick();
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(Zenberia_About.class.getName(), started.getComponent().getClassName());
		Activity about = Robolectric.buildActivity(Zenberia_About.class, started).setup().get();
		// The first child of the content frame is the root of the inflated layout, and its first
		// child holds the about title.
		ViewGroup layout = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(about.getString(R.string.guanyuyumeiren), ((TextView) layout.getChildAt(0)).getText().toString());
	}

	@Test
	public void feedbackOpensTheFeedbackService() throws Exception {
		Activity settings = settings(Launcher.launch(CAMERA_FACING_FRONT, CAMERA_FACING_BACK));
		settings.findViewById(R.id.bt_one).performClick();
		// The open call is expected as the second log entry under this tag.
		assertEquals("openUmengFeedbackSDK " + Zenberia_Setting.class.getName(),
				ShadowLog.getLogsForTag("UMFeedbackService").get(1).msg);
	}
}
