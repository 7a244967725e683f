/*
 * Stand-in for XXPermissions (com.hjq.permissions), a permission-request library that is not
 * served by the Maven registry here. Written from this app's callers only. It grants through
 * Android's own permission check: request reports as granted what the system has granted
 * (ContextCompat.checkSelfPermission) and as denied the rest, so a denied permission stays
 * denied; it shows no request dialog of its own. startPermissionActivity opens the app's
 * settings page, where the user can grant them.
 */
package com.hjq.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

	private final Context mContext;
	private final List<String> mPermissions = new ArrayList<String>();

	private XXPermissions(Context context) {
		mContext = context;
	}

	public static XXPermissions with(Context context) {
		return new XXPermissions(context);
	}

	public XXPermissions permission(String... permissions) {
		mPermissions.addAll(Arrays.asList(permissions));
		return this;
	}

	public void request(OnPermissionCallback callback) {
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		for (String permission : mPermissions) {
			if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED) {
				granted.add(permission);
			} else {
				denied.add(permission);
			}
		}
		if (!granted.isEmpty()) {
			callback.onGranted(granted, denied.isEmpty());
		}
		if (!denied.isEmpty()) {
			callback.onDenied(denied, false);
		}
	}

	public static void startPermissionActivity(Context context, List<String> permissions) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
