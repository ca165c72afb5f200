/*
 * Checks saving a photo and the share screen that opens after it. save taps the save button and
 * returns the Intent started for Zenberia_Share, whose filename extra names the saved file or is
 * empty when nothing was written. Storage state and the save_src preference decide what is
 * written, and apps faked in the package manager fill the share list. The share screen's two title
 * buttons decide whether the camera screen keeps its picture or returns to preview.
 */
package com.zenberia.camera;

import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static com.zenberia.camera.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

	/** Touches save and gives the name that the share screen is opened with. */
	static Intent save(Activity screen) {
		tap(screen, R.id.right_re);
		// The share screen is started for a result, which the camera screen handles on return.
		Intent share = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Zenberia_Share.class.getName(), share.getComponent().getClassName());
		return share;
	}

	static Activity photo() throws Exception {
		Activity screen = Launcher.launch(CAMERA_FACING_FRONT, CAMERA_FACING_BACK);
		takePhoto(screen, picture(40, 20, SKIN));
		return screen;
	}

	@Test
	public void saveWritesJpegFilesIntoDcimCamera() throws Exception {
		// Mounted storage lets the save write to the public DCIM/Camera folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity screen = photo();
		File src = new File(save(screen).getStringExtra("filename"));
		assertTrue(src.getName().endsWith("_src.jpg"));
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"),
				src.getParentFile());
		// The saved file decodes back to the 40-pixel-wide photo, and the media scanner is told
		// its path.
		assertEquals(40, BitmapFactory.decodeByteArray(Files.readAllBytes(src.toPath()), 0, (int) src.length()).getWidth());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(src.getPath()));

		// After beautifying, a save writes the beautified file under a name without _src and
		// writes the original beside it.
		tap(screen, R.id.mid_re);
		awaitBeautify(screen);
		File beautified = new File(save(screen).getStringExtra("filename"));
		assertFalse(beautified.getName().contains("_src"));
		assertTrue(beautified.exists() && original(beautified).exists());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(beautified.getPath()));

		// Waits a second so this save does not reuse the last name, whose _src file already exists
		// and would fail the check below.
		Thread.sleep(1000);
		// Setting save_src to false in ADB_SETTINGS stops the original from being written.
		RuntimeEnvironment.getApplication().getSharedPreferences("ADB_SETTINGS", Context.MODE_PRIVATE).edit()
				.putBoolean("save_src", false).commit();
		beautified = new File(save(screen).getStringExtra("filename"));
		assertTrue(beautified.exists());
		assertFalse(original(beautified).exists());
	}

	/** The original that a save writes beside the beautified picture: the same date, ending _src. */
	static File original(File beautified) {
		return new File(beautified.getPath().replace(".jpg", "_src.jpg"));
	}

	@Test
	public void withoutStorageNothingIsWritten() throws Exception {
		// With storage removed, the save only warns by toast and passes an empty filename, and the
		// share screen then reports the failure.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Intent share = save(photo());
		assertEquals("SD卡不存在！", ShadowToast.getTextOfLatestToast());
		assertEquals("", share.getStringExtra("filename"));
		Activity shareScreen = Robolectric.buildActivity(Zenberia_Share.class, share).setup().get();
		assertEquals("保存失败", text(shareScreen, R.id.save_msg));
	}

	/** Installs an app whose activity takes ACTION_SEND of the given type, with the given icon. */
	static void install(String packageName, String label, String type, Drawable icon) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowPackageManager packages = shadowOf(context.getPackageManager());
		ComponentName send = new ComponentName(packageName, packageName + ".Send");
		ActivityInfo activity = packages.addActivityIfNotPresent(send);
		activity.nonLocalizedLabel = label;
		// Icon resource 1 of that package resolves to the given drawable, so the share list can
		// load it.
		activity.icon = 1;
		packages.addDrawableResolution(packageName, 1, icon);
		// The filter takes ACTION_SEND of the given type in the default category, which implicit
		// activity starts require.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType(type);
		packages.addIntentFilterForActivity(send, filter);
	}

	@Test
	public void shareListSendsTheSavedFileToTheChosenApp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Four apps are installed but only two rows appear: com.sina.weibo takes text but no
		// image, and com.example.notes is dropped even though it takes images.
		install("com.tencent.mm", "微信", "image/*", new BitmapDrawable(context.getResources(), picture(48, 48, Color.GREEN)));
		install("com.example.notes", "笔记", "image/*", new BitmapDrawable(context.getResources(), picture(48, 48, Color.GREEN)));
		// a listed app that takes text but no image, and one whose icon is adaptive
		install("com.sina.weibo", "微博", "text/plain", new BitmapDrawable(context.getResources(), picture(48, 48, Color.RED)));
		install("com.qzone", "QQ空间", "image/*", new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE),
				new BitmapDrawable(context.getResources(), picture(108, 108, Color.WHITE))));
		Intent saved = new Intent(RuntimeEnvironment.getApplication(), Zenberia_Share.class).putExtra("filename", "/sdcard/a.jpg");
		Activity share = Robolectric.buildActivity(Zenberia_Share.class, saved).setup().get();
		ListView list = share.findViewById(R.id.share_list);
		assertEquals(2, list.getAdapter().getCount());
		// The rows come in this order, not in the order of install.
		String[] labels = { "QQ空间", "微信" };
		View row = null;
		for (int i = 0; i < labels.length; i++) {
			row = list.getAdapter().getView(i, null, list);
			assertEquals(labels[i], ((TextView) row.findViewById(R.id.text)).getText().toString());
			// Every icon, the 48-pixel bitmap and the adaptive one alike, is shown 150 pixels
			// wide.
			assertEquals(150, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap().getWidth());
		}
		// Clicks the second row, which belongs to the second label's app.
		list.performItemClick(row, 1, 0);
		Intent send = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.tencent.mm", send.getPackage());
		assertEquals("image/*", send.getType());
		// The stream is a file Uri of the filename extra, and the text is the fenxianghua string.
		assertEquals(Uri.fromFile(new File("/sdcard/a.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(share.getString(R.string.fenxianghua), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withoutShareAppsTheListHides() throws Exception {
		// With no app installed that takes images, both share_list and share_text are hidden.
		Intent saved = new Intent().putExtra("filename", "/sdcard/a.jpg");
		Activity share = Robolectric.buildActivity(Zenberia_Share.class, saved).setup().get();
		assertFalse(shown(share, R.id.share_list));
		assertFalse(shown(share, R.id.share_text));
	}

	@Test
	public void backKeepsThePictureCameraReturnsToPreview() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity screen = photo();
		Intent saved = save(screen);
		Activity share = Robolectric.buildActivity(Zenberia_Share.class, saved).setup().get();
		// Back finishes the share screen, and passing its result code to the camera screen leaves
		// the saved picture shown.
		share.findViewById(R.id.title_back).performClick();
		assertTrue(share.isFinishing());
		shadowOf(screen).receiveResult(saved, shadowOf(share).getResultCode(), null);
		assertEquals("重拍 / 自然美化 / 保存", bar(screen));

		share = Robolectric.buildActivity(Zenberia_Share.class, saved).setup().get();
		// The camera button finishes with RESULT_OK, which sends the camera screen back to
		// preview.
		share.findViewById(R.id.title_camera).performClick();
		assertTrue(share.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
		shadowOf(screen).receiveResult(saved, shadowOf(share).getResultCode(), null);
		assertEquals("相册 / 拍照 / 设置", bar(screen));
	}
}
