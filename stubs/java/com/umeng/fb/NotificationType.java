/*
 * Stand-in for Umeng feedback's NotificationType (com.umeng.fb), an outside service that can't be
 * had here: only the value that the app passes.
 */
package com.umeng.fb;

public enum NotificationType {
	NotificationBar
}
