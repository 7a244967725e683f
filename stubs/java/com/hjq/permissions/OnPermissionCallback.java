/*
 * Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions), which is not served by
 * the Maven registry here. Written from this app's callers: onGranted gets the granted
 * permissions and whether that was all of them; onDenied gets the denied ones.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

	void onGranted(List<String> permissions, boolean all);

	/** never: denied for good, so only the app's settings page can grant it. */
	default void onDenied(List<String> permissions, boolean never) {
	}
}
