/*
 * Asks for Android permissions with the reason shown first. When all are granted already the
 * callback's onGranted runs at once; otherwise a dialog gives the reason, and only if the user
 * goes on are the permissions requested. A permission the system denies is reported to onDenied
 * and the callback's work does not run.
 */
package com.talritro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.talritro.R;
import com.talritro.global.Strings;

import java.util.Arrays;

public class PermissionsHelper {

	public static void showPermissionDialog(final Activity activity, final String[] permissions,
			String reason, final OnPermissionCallback callback) {
		boolean granted = true;
		for (String permission : permissions) {
			granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			callback.onGranted(Arrays.asList(permissions), true);
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage(reason)
				.setPositiveButton(Strings.getString(R.string.permission_go_on), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						XXPermissions.with(activity).permission(permissions).request(callback);
					}
				})
				.setNegativeButton(Strings.getString(R.string.permission_refuse), null)
				.show();
	}
}
