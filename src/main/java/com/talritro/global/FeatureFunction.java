/*
 * Static helpers shared by the screens: dp to px, file-type checks on an extension such as
 * ".jpg", date and time texts, photo and folder handling, and device/app facts.
 * Time values passed in are in milliseconds unless a method says seconds.
 */
package com.talritro.global;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateUtils;

import com.talritro.UniversityApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FeatureFunction {
	/** the text form the date pickers show and getTimeStamp reads back */
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm";
	private static final List<String> PICTURES = Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp");
	private static final List<String> VIDEOS = Arrays.asList(".mp4", ".3gp", ".mov", ".avi", ".mkv", ".wmv", ".flv");

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isPic(String ext) {
		return ext != null && PICTURES.contains(ext.toLowerCase(Locale.ROOT));
	}

	public static boolean isVideo(String ext) {
		return ext != null && VIDEOS.contains(ext.toLowerCase(Locale.ROOT));
	}

	public static boolean isMP4Video(String ext) {
		return ".mp4".equalsIgnoreCase(ext);
	}

	public static boolean isMobileNum(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	private static String format(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/** milliseconds of a DATE_TIME text ("2024-05-01 9:05" is read too), 0 when it is not one */
	public static long getTimeStamp(String text) {
		try {
			return new SimpleDateFormat(DATE_TIME, Locale.getDefault()).parse(text).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static long getBirthdayTimeStamp1(String text) {
		return getTimeStamp(text);
	}

	/** the time of a DATE_TIME text, or now when the text is empty or not one */
	public static Calendar getCalendar(String text) {
		Calendar calendar = Calendar.getInstance();
		long millis = getTimeStamp(text);
		if (millis != 0) {
			calendar.setTimeInMillis(millis);
		}
		return calendar;
	}

	/** month counts from 0, as DatePicker and Calendar give it; "" for a time not after now */
	public static String showTimedate(int year, int month, int day, int hour, int minute) {
		Calendar picked = Calendar.getInstance();
		picked.set(year, month, day, hour, minute, 0);
		if (!picked.after(Calendar.getInstance())) {
			return "";
		}
		return String.format(Locale.ROOT, "%04d-%02d-%02d %02d:%02d", year, month + 1, day, hour, minute);
	}

	public static String getChatTime(long millis) {
		return format(millis, DATE_TIME);
	}

	public static String getBirthday(long millis) {
		return format(millis, "yyyy-MM-dd");
	}

	public static String getBirthday1(long millis) {
		return format(millis, DATE_TIME);
	}

	public static String getSecondTime(long millis) {
		return format(millis, "yyyy-MM-dd HH:mm:ss");
	}

	/** seconds is a server time in epoch seconds */
	public static String formartTime(long seconds, String pattern) {
		return format(seconds * 1000L, pattern);
	}

	public static String getRefreshTime() {
		return format(System.currentTimeMillis(), DATE_TIME);
	}

	/** the time alone for today, the date and time for other days, with the year when not this one */
	public static String calculaterChatTime(Context context, Date date) {
		long millis = date.getTime();
		if (DateUtils.isToday(millis)) {
			return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_TIME);
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
		if (then.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
			flags |= DateUtils.FORMAT_SHOW_YEAR;
		}
		return DateUtils.formatDateTime(context, millis, flags);
	}

	public static boolean isSameDay(long millis1, long millis2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(millis1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(millis2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	public static String getPhotoFileName() {
		return "IMG_" + format(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".jpg";
	}

	/** true when the folder exists afterwards */
	public static boolean newFolder(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** writes the bitmap as JPEG into the app's University folder; its path, or "" when that fails */
	public static String saveTempBitmap(Bitmap bitmap, String fileName) {
		String dir = Environment.getExternalStorageDirectory() + "/University/";
		if (bitmap == null || !newFolder(dir)) {
			return "";
		}
		File file = new File(dir, fileName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return file.getAbsolutePath();
	}

	public static void freeBitmap(HashMap<String, Bitmap> cache) {
		if (cache == null) {
			return;
		}
		for (Bitmap bitmap : cache.values()) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		cache.clear();
	}

	/** the file path behind a content:// uri (or the path of a file:// uri), null when unknown */
	public static String getFilePathByContentResolver(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/** the 32-character MD5 of the text: the local file name of a downloaded voice */
	public static String generator(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(text.hashCode());
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isAppOnForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/** the id of the drawable with that name, 0 when there is none */
	public static int getSourceIdByName(String name) {
		Context context = UniversityApp.appContext;
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
