/*
 * Puts an unread count on the launcher icon the way each maker's launcher takes it: a broadcast
 * (Samsung, vivo), a launcher content-provider call (OPPO, Huawei), or the number of a
 * notification (Xiaomi).
 */
package com.talritro.badger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

/**
 * Holds only static methods and no state. The caller picks the method that matches the device's
 * launcher, and each method sends the count in that launcher's own format.
 */
public class EquipmentBadger {
	private static final String CHANNEL_ID = "badge";
	/**
	 * A fixed id means each call replaces the same notification, and a count of zero cancels
	 * exactly that one.
	 */
	private static final int NOTIFICATION_ID = 1001;

	/**
	 * Returns null when the package has no launchable activity. The broadcast and Huawei methods
	 * then return without doing anything.
	 */
	private static ComponentName launcher(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return intent == null ? null : intent.getComponent();
	}

	/**
	 * The count is sent as given, with no clamp, so a negative value reaches the launcher
	 * unchanged.
	 */
	public static void setSamsungBadge(int count, Context context) {
		ComponentName component = launcher(context);
		if (component == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", component.getPackageName());
		intent.putExtra("badge_count_class_name", component.getClassName());
		context.sendBroadcast(intent);
	}

	public static void setVBadge(int count, Context context) {
		ComponentName component = launcher(context);
		if (component == null) {
			return;
		}
		Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
		intent.putExtra("packageName", component.getPackageName());
		intent.putExtra("className", component.getClassName());
		intent.putExtra("notificationNum", count);
		context.sendBroadcast(intent);
	}

	/**
	 * Needs no component, only the count. Any failure of the provider call is swallowed in call.
	 */
	public static void setBadgeNumber(int count, Context context) {
		Bundle extras = new Bundle();
		extras.putInt("app_badge_count", count);
		call(context, "content://com.android.badge/badge", "setAppBadgeCount", extras);
	}

	public static void setHuaweiBadge(int count, Context context) {
		ComponentName component = launcher(context);
		if (component == null) {
			return;
		}
		Bundle extras = new Bundle();
		extras.putString("package", component.getPackageName());
		extras.putString("class", component.getClassName());
		extras.putInt("badgenumber", count);
		call(context, "content://com.huawei.android.launcher.settings/badge/", "change_badge", extras);
	}

	/**
	 * A count of 3 posts a notification with number 3 and text "3"; a later call with 0 or below
	 * cancels it, so the count and the notification stay in step.
	 */
	public static void setNotificationBadge(int count, Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (count <= 0) {
			manager.cancel(NOTIFICATION_ID);
			return;
		}
		Notification.Builder builder;
		// Notification channels exist from API 26. Creating a channel that already exists does not
		// change its importance, so calling this again is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setNumber(count)
				.setContentText(String.valueOf(count));
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	/** a launcher without that provider ignores the count */
	private static void call(Context context, String uri, String method, Bundle extras) {
		// ContentResolver.call throws, for example IllegalArgumentException, when no provider has
		// that authority. Catching it keeps a missing launcher feature from crashing the caller.
		try {
			context.getContentResolver().call(Uri.parse(uri), method, null, extras);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
