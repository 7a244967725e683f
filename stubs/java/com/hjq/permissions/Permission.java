/*
 * Stand-in for XXPermissions' Permission names (com.hjq.permissions), which is not served by the
 * Maven registry here: the Android permission names this app asks for.
 */
package com.hjq.permissions;

public final class Permission {

	public static final String CAMERA = "android.permission.CAMERA";
	public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
	public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
	public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
	public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

	public static final class Group {
		public static final String[] STORAGE = new String[] { READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE };
	}
}
