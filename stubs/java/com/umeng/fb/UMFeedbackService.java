/*
 * Stand-in for Umeng feedback (com.umeng.fb.UMFeedbackService), an outside service that can't be
 * had here: it opens no feedback screen and only logs what the app calls it with.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {
	private static final String TAG = "UMFeedbackService";

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.i(TAG, "enableNewReplyNotification " + context.getClass().getName() + " " + type);
	}

	public static void openUmengFeedbackSDK(Context context) {
		Log.i(TAG, "openUmengFeedbackSDK " + context.getClass().getName());
	}
}
