/*
 * Runs the update flow from end to end under Robolectric. OK on the prompt starts UpdateService,
 * which downloads over HTTPS from a local UpdateServer reached through the JVM's proxy properties,
 * posts a progress notification, then stops itself and either opens the installer or shows an
 * error toast. The update helper sets up the server and proxy, drives the prompt and service, and
 * waits for the stop. stopServer undoes that setup after each test. The fields server and shown
 * are set in update and read later by the tests and the @After.
 */
package com.zenberia.camera;

import static com.zenberia.camera.Phone.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private ServerSocket server;
	/**
	 * This keeps the first notification the service posted, so its text can still be checked after
	 * the service has cancelled it.
	 */
	private Notification shown;
	private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Serves the file through the update server's stand-in, which the phone trusts, then touches OK
	 * on the update prompt.
	 */
	UpdateService update(File apk) throws Exception {
		server = UpdateServer.start(apk, 0);
		// This replaces the process-wide default, so HttpsURLConnection trusts the local server's
		// certificate.
		HttpsURLConnection.setDefaultSSLSocketFactory(UpdateServer.tls().getSocketFactory());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + server.getLocalPort());
		Activity prompt = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		prompt.findViewById(R.id.umeng_update_id_ok).performClick();
		assertTrue(prompt.isFinishing());
		Intent start = shadowOf(prompt).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1.
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(service.getString(R.string.notification_tilte), shown.extras.getString(Notification.EXTRA_TITLE));
		// This polls every 10 ms, at most 1000 times (about 10 s), until the service stops itself.
		for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		// No notification may be left once the service has stopped.
		assertEquals(0, shadowOf(notifications).size());
		return service;
	}

	@After
	public void stopServer() throws Exception {
		server.close();
		// Clearing these keeps later tests from routing HTTPS through a closed port.
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	@Test
	public void okDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
		byte[] bytes = new byte[50000];
		// The fixed seed 7 makes the 50000 bytes the same on every run, so a byte-for-byte
		// comparison is possible.
		new Random(7).nextBytes(bytes);
		File apk = File.createTempFile("app", ".apk");
		Files.write(apk.toPath(), bytes);
		UpdateService service = update(apk);
		// Progress text has the form "37%".
		assertTrue(shown.extras.getString(Notification.EXTRA_TEXT).matches("\\d+%"));
		Intent install = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// in the app's own folder, where no other app can swap it; the installer may read it
		File written = new File(service.getFilesDir(), "app.apk");
		assertEquals(Uri.fromFile(written), install.getData());
		assertArrayEquals(bytes, Files.readAllBytes(written.toPath()));
		// The installer runs as another app, so others must be able to read the file.
		assertTrue(Files.getPosixFilePermissions(written.toPath()).contains(PosixFilePermission.OTHERS_READ));
	}

	@Test
	public void failedDownloadStopsAndSaysSo() throws Exception {
		Activity prompt = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		prompt.findViewById(R.id.umeng_update_id_cancel).performClick();
		assertTrue(prompt.isFinishing());
		// Cancel finishes the prompt without starting a download.
		assertNull(shadowOf(prompt).getNextStartedService());

		// With no file at this path, the server answers 404, so the service must show
		// download_error and start no installer.
		UpdateService service = update(new File("/nonexistent/app.apk"));
		assertEquals(service.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(service).getNextStartedActivity());
	}
}
