/*
 * Downloads an update package over HTTP into the app's private files directory and then opens the
 * system installer on it. onStartCommand sets up a persistent notification and a Handler on the
 * calling thread, then starts a worker thread that runs downloadAPK. The worker writes the file
 * and updates the notification with a percentage as bytes arrive. It reports to MyHandler only
 * through DOWNLOAD_FINISH or DOWNLOAD_ERROR messages. The handler cancels the notification,
 * installs on success or shows a toast on failure, and stops the service.
 */
package com.zenberia.camera;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
	/**
	 * Message codes the worker thread posts to MyHandler; they are its only way to report back.
	 */
	public static final int DOWNLOAD_FINISH = 201;
	public static final int DOWNLOAD_ERROR = 202;
	/**
	 * One notification ID for the connecting notice, every progress update and the final cancel,
	 * so each notify call replaces the previous notification.
	 */
	private static final int NOTIFICATIONID = 101;
	private String apkUrl = "https://updates.example/download/app.apk"; 
	private String fileName = null;
	private String downloadPath;
	private Handler mhandler;
	private static Notification downloadNotification;
	private static NotificationManager downloadNotificationManager; 
	/**
	 * Content-Length of the response, or -1 when the server does not send it; writeToFile shows
	 * progress only when this is positive.
	 */
	private int updateTotalSize;

	/**
	 * The service is only started, never bound, so it offers no binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		initDownloadNotification();
		// The no-argument Handler attaches to the looper of the thread running onStartCommand, so
		// handleMessage runs there and not on the download thread.
		mhandler = new MyHandler();
		/* 下载到应用私有目录，别的应用无法在安装前替换 */
		downloadPath = getFilesDir().getPath() + File.separator;
		// Keeps the URL text after the last slash, so the package is saved as app.apk inside the
		// files directory.
		fileName = downloadPath + apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
		
		new Thread(new DownloadFile()).start();
		return super.onStartCommand(intent, 0, 0);
	}
	
	/**
	 * FLAG_NO_CLEAR keeps the notification from being swiped away while the download runs; the
	 * manager and notification are stored in static fields that writeToFile and cancelNotification
	 * reuse.
	 */
	private void initDownloadNotification() {
		
		downloadNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		
		downloadNotification = new Notification();
		downloadNotification.icon = android.R.drawable.stat_sys_download;
		downloadNotification.tickerText = getString(R.string.app_name);
		downloadNotification.when = System.currentTimeMillis();
		downloadNotification.defaults = Notification.DEFAULT_LIGHTS;
		downloadNotification.flags = Notification.FLAG_NO_CLEAR;

		downloadNotification.extras.putString(Notification.EXTRA_TITLE, getString(R.string.notification_tilte));
		downloadNotification.extras.putString(Notification.EXTRA_TEXT, getString(R.string.notification_connecting));
		downloadNotificationManager.notify(NOTIFICATIONID, downloadNotification);
	}

	class DownloadFile implements Runnable { 
		@Override
		public void run() {
				try {
					downloadAPK();
				} catch (Exception e) {
					// Any exception from connecting, reading or writing ends up here, so every
					// failure takes the same path: cancel the notification, stop the service and
					// show a toast.
					mhandler.obtainMessage(DOWNLOAD_ERROR).sendToTarget();
				}
		}
	}
	
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_FINISH:
				cancelNotification();
				// The installer is launched before stopSelf; fileName is still set at this point
				// because the service object stays alive.
				installAPK();
				UpdateService.this.stopSelf();
				break;
			case DOWNLOAD_ERROR:
				cancelNotification();
				UpdateService.this.stopSelf();
				Toast.makeText(
						UpdateService.this, 
						UpdateService.this.getString(R.string.download_error),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	/** 开始下载文件 */
	public void downloadAPK() throws Exception{

		// The stream is closed in finally whether or not writing succeeds; the exception still
		// propagates to DownloadFile.
		InputStream is = getDownloadInputStream();
		try {
			writeToFile(is);
		} finally {
			is.close();
		}
	}

	/**
	 * 从网络获取文件流
	 * 
	 * @return 文件流
	 * @throws java.io.IOException
	 * @throws java.net.MalformedURLException
	 */
	private InputStream getDownloadInputStream() throws IOException {

		URL url = new URL(apkUrl);
		HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
		httpConnection.setConnectTimeout(10000);
		httpConnection.setReadTimeout(20000);
		
		// Asking for identity encoding stops the connection from requesting a compressed body, so
		// Content-Length counts the same bytes that writeToFile adds up.
		httpConnection.setRequestProperty("Accept-Encoding", "identity"); 
		
		updateTotalSize = httpConnection.getContentLength();
		
		// Only 404 is checked here; for other error codes getInputStream itself throws an
		// IOException.
		if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			throw new IOException("fail!");
		}
		return httpConnection.getInputStream();
	}

	/**
	 * 写到应用私有目录
	 */
	private void writeToFile(InputStream is) throws IOException { 
		// totalSize counts bytes written so far; downloadCount counts notification updates sent,
		// not percent.
		int totalSize = 0;
		int downloadCount = 0;
		if (fileName != null){
			/* 创建文件 */
			FileOutputStream fos = new FileOutputStream(new File(fileName));
			try {
				/* 每次读取1kb */
				byte[] buffer = new byte[1024]; 
				// The loop ends when read returns -1 at end of stream.
				for (int readsize = 0; (readsize = is.read(buffer)) > 0;) {
					fos.write(buffer, 0, readsize);
					/* 累计总长度 */
					totalSize += readsize;

					/* 进度每增加一个百分点以上才更新通知，长度未知时不更新 */
					if ( updateTotalSize > 0 && ((downloadCount == 0) || (totalSize*100L / updateTotalSize - 1 > downloadCount)) ) {
						downloadCount += 1;
						// The notification gets a PendingIntent built on an empty Intent and
						// assigned as its contentIntent.
						Intent nullIntent = new Intent();
						PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
								0, nullIntent,0); 								/* 准备intent */
						downloadNotification.contentIntent = pendingIntent;
						downloadNotification.extras.putString(Notification.EXTRA_TITLE, getString(R.string.notification_tilte));
						downloadNotification.extras.putString(Notification.EXTRA_TEXT, totalSize*100L / updateTotalSize + "%");
						downloadNotificationManager.notify(NOTIFICATIONID, downloadNotification);
					}
				}
			} finally {
				/* 关闭文件 */
				fos.close();
			}
			/* 安装器可读，别的应用不可写 */
			new File(fileName).setReadable(true, false);
			/* 关闭后再发送完成消息 */
			mhandler.obtainMessage(DOWNLOAD_FINISH).sendToTarget();
		}
	}

	/**
	 * 安装
	 */
	private void installAPK() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		// NEW_TASK is required because a Service, not an Activity, starts this activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		
		intent.setDataAndType(Uri.fromFile(new File(fileName)),"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	private void cancelNotification() {
		downloadNotificationManager.cancel(NOTIFICATIONID);
	}
}
