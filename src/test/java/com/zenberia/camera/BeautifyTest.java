/*
 * Runs the natural beautify on the camera screen and checks what it shows: the bar labels, which
 * face tip appears, the picture's pixels, the manual sliders and the compare button. A plain SKIN
 * photo and a plain blue one take opposite branches, with face_tip2 showing for the first and
 * face_tip1 for the second.
 */
package com.zenberia.camera;

import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static com.zenberia.camera.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gallenia.ZenbeRiaMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BeautifyTest {

	/** Takes a photo of the given colour and runs the natural beautify on it. */
	static Activity beautified(int color) throws Exception {
		Activity screen = Launcher.launch(CAMERA_FACING_FRONT, CAMERA_FACING_BACK);
		takePhoto(screen, picture(40, 20, color));
		tap(screen, R.id.mid_re);
		awaitBeautify(screen);
		return screen;
	}

	@Test
	public void naturalBeautifyFindsFaceOrNot() throws Exception {
		Activity screen = beautified(SKIN);
		assertEquals("返回 / 手动调整 / 保存", bar(screen));
		assertTrue(shown(screen, R.id.face_tip2));
		assertFalse(shown(screen, R.id.face_tip1));
		// (20, 10) is the centre of the 40x20 photo, and the whitened blue must exceed SKIN's 140
		// by more than 10.
		int whitened = showing(screen).getPixel(20, 10);
		assertTrue(Color.blue(whitened) > Color.blue(SKIN) + 10);

		screen = beautified(Color.BLUE);
		assertEquals("返回 / 手动调整 / 保存", bar(screen));
		assertTrue(shown(screen, R.id.face_tip1));
		assertFalse(shown(screen, R.id.face_tip2));
	}

	@Test
	public void manualAdjustmentDragsValueWithinRange() throws Exception {
		Activity screen = beautified(SKIN);
		View picture = screen.findViewById(R.id.img_show);
		// On the beautified picture, a second tap on the middle button opens the manual panel.
		tap(screen, R.id.mid_re);
		assertTrue(shown(screen, R.id.pic_setting));
		tap(screen, R.id.tx1);
		assertEquals("左眼+12", text(screen, R.id.top_tx));
		assertTrue(shown(screen, R.id.mid_tip));
		Bitmap before = showing(screen);
		// A 220-pixel drag to the right lifts the left eye from its default 12 only to 20, the cap
		// that Set_Left_Eye applies.
		touch(picture, MotionEvent.ACTION_DOWN, 100);
		touch(picture, MotionEvent.ACTION_MOVE, 320);
		assertEquals("左眼+20", text(screen, R.id.top_tx));
		assertNotSame(before, showing(screen));
		tap(screen, R.id.tx3);
		touch(picture, MotionEvent.ACTION_DOWN, 100);
		// Dragging 100 pixels to the left sends the nose-bridge value to its floor of -20.
		touch(picture, MotionEvent.ACTION_MOVE, 0);
		assertEquals("鼻梁-20", text(screen, R.id.top_tx));
		tap(screen, R.id.left_re);
		assertEquals("重拍 / 自然美化 / 保存", bar(screen));

		screen = beautified(Color.BLUE);
		tap(screen, R.id.mid_re);
		// With no face found, the first item takes a fixed colour, and tapping it later shows no
		// value.
		assertEquals(0xFFA3A3A3, ((TextView) screen.findViewById(R.id.tx1)).getCurrentTextColor());
		tap(screen, R.id.mid_re);
		// Idles 600 ms so that a delayed hide of the panel has run before its visibility is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(shown(screen, R.id.pic_setting));
		tap(screen, R.id.tx1);
		assertFalse(shown(screen, R.id.top_tx));
		tap(screen, R.id.tx6);
		assertEquals("美白+6", text(screen, R.id.top_tx));
		before = showing(screen);
		touch(picture = screen.findViewById(R.id.img_show), MotionEvent.ACTION_DOWN, 100);
		touch(picture, MotionEvent.ACTION_MOVE, 0);
		assertEquals("美白0", text(screen, R.id.top_tx));
		assertNotSame(before, showing(screen));
		before = showing(screen);
		// At x=10 whitening is still at its floor of 0, so no new picture is made and the same
		// bitmap stays.
		touch(picture, MotionEvent.ACTION_MOVE, 10);
		assertSame(before, showing(screen));
	}

	@Test
	public void compareShowsOriginalWhilePressed() throws Exception {
		Activity screen = beautified(SKIN);
		Bitmap beautified = showing(screen);
		View compare = screen.findViewById(R.id.camera_switch);
		touch(compare, MotionEvent.ACTION_DOWN, 1);
		// While compare is pressed, the centre pixel's blue is within 4 of SKIN's 140, so the
		// unwhitened photo is the one shown.
		assertEquals(Color.blue(SKIN), Color.blue(showing(screen).getPixel(20, 10)), 4);
		touch(compare, MotionEvent.ACTION_UP, 1);
		assertSame(beautified, showing(screen));
	}

	@Test
	public void closingTheScreenFreesTheSdk() throws Exception {
		Launcher.launch(CAMERA_FACING_FRONT, CAMERA_FACING_BACK); // the phone and its cameras
		// Built through a controller rather than Launcher.launch, so the test can destroy this
		// activity itself.
		ActivityController<Zenberia_CameraActivity> camera = Robolectric.buildActivity(Zenberia_CameraActivity.class).setup();
		takePhoto(camera.get(), picture(40, 20, SKIN));
		tap(camera.get(), R.id.mid_re);
		awaitBeautify(camera.get());
		// A new ZenbeRiaMain gets a result while the activity's beautify is set up and null after
		// destroy, so the state it reads outlives this instance and is freed along with the
		// screen.
		ZenbeRiaMain sdk = new ZenbeRiaMain();
		assertNotNull(sdk.Cosmetology(0, 0, 0, 0, 0, 0, 0, 0));
		camera.destroy();
		assertNull(sdk.Cosmetology(0, 0, 0, 0, 0, 0, 0, 0));
	}
}
