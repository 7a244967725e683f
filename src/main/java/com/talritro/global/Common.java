/*
 * Holds process-wide static state and preference helpers used across the app. One UniversityInfo
 * client is created when the class loads and handed to every caller of getUniversityInfo. The uid,
 * network flag, group and message ids, and location sit in static fields that any thread can read
 * or overwrite. Most getters and setters wrap a named SharedPreferences file. The logged-in User
 * is stored there as a Base64 string of its Java serialization, which getLoginResult, isLogin and
 * getUid all read back. The sendMsg overloads build a Message and post it to a Handler, which is
 * how background work reports to the UI thread.
 */
package com.talritro.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.talritro.UniversityApp;
import com.talritro.entity.User;
import com.talritro.net.UniversityInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Locale;

public class Common
{
	/**
	 * Created once at class load, and every caller shares this single instance.
	 */
	private static UniversityInfo mUniversityInfo = new UniversityInfo();

	/**
	 * Empty until setUid is called. getUid treats the empty string as "not cached".
	 */
	private static String mUid = "";
	private static String mToken = "";

	public static final String LANGUAGE_SHARED = "language_shared";
	public static final String LANGUAGE_CHOOSED = "language_choosed";
	public static final String CHINESE = "zh";
	public static final String RUSSIAN = "ru";
	public static final String ENGLISH = "en";

	public static final int LOAD_SIZE = 20;

	public static final String LOGIN_RESULT = "login";
	public static final String VERSION_RESULT = "version";

	public static final String SHOWGUDIEVERSION = "version_shared";

	/**
	 * 登录成功之后，缓存到SharedPreferences的标识
	 */
	public static final String LOGIN_SHARED = "login_shared";
	public static final String REMENBER_SHARED = "remenber_shared";

	public static final String KEY_UID = "uid";
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_EXPIRES_IN = "expires_in";

	public static final String LOGIN = "login";
	public static final String ISREMENBER = "isRemenber";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";

	public static final String VERSION_SHARED = "version_shared";

	public static final String SHARE_SHARED = "share_shared";
	public static final String SHARE_TYPE = "share_type";
	public static final String VOTEID = "vote_id";
	public static final String NOTIFICATION_TIME = "notification_time";
	public static final String NOTIFICATION_TIME_SHARED = "notification_time_shared";
	public static final String LOCATION_SHARED = "location_shared";

	// 通知消息时间间隔常量
	public static final long NOTIFICATION_INTERVAL = 3 * 1000;

	public static final String IS_FIRST_LOGIN = "i_first_login";
	public static final String INSTALL_FIRST_SHARED = "install_first_shared";
	public static final String FIRST_SPLASH_RESULT = "first_splash";

	/**
	 * 微博授权验证缓存
	 */
	public static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	// 服务器地址列表
	public static final String SERVER_LIST = "server_list";

	// 当前登陆服务器
	public static final String CURRENT_SERVER = "current_server";
	public static final String SERVER_SHARED = "server_shared";
	public static final String CURRENT_SERVER_SHARED = "current_server_shared";

	public static final int SAMPLERATE_OFFSET = 800;
	public static final int SAMPLERATE_LIMIT_LOWER = 1500;
	public static final int SAMPLERATE_LIMIT_HIGN = 1700;

	/**
	 * whether the network is available
	 */
	private static Boolean mIsNetWorkAvailable = false;

	/**
	 * set the network is available
	 * 
	 * @param state
	 *            true for available
	 */
	public static void setNetWorkState(boolean state)
	{
		mIsNetWorkAvailable = state;
	}

	/**
	 * 获取网络状态
	 * 
	 * @return true for available
	 */
	public static boolean getNetWorkState()
	{
		return mIsNetWorkAvailable;
	}

	/**
	 * verify the wifi 、2G、3G
	 * 
	 * @return true if the active network is connected
	 */
	public static boolean verifyNetwork(Context context)
	{
		ConnectivityManager mConManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which is handled the same
		// as a disconnected network.
		NetworkInfo mNetInfo = mConManager.getActiveNetworkInfo();
		if (mNetInfo != null)
		{
			if (mNetInfo.isConnected())
			{
				Common.setNetWorkState(true);
				return true;
			}
			else
			{
				Common.setNetWorkState(false);
				return false;
			}
		}
		else
		{
			Common.setNetWorkState(false);
			return false;
		}
	}

	public static UniversityInfo getUniversityInfo()
	{
		return mUniversityInfo;
	}

	public static final int IDENTITY_INVALID_CODE = 8;
	public static final int EXPIRED_CODE = 2;// 验证过期
	public static final int PRIVATE_MSG_CONTROL_CODE = 3;
	public static final int MEETING_NO_START_CODE = 4;
	public static final int MEETING_IS_OVER_CODE = 5;
	public static final int MEETING_EXPIRED_CODE = 6;
	public static final int SENSITIVE_WORD_CODE = 7;

	public static final int MESSAGE_CONTENT_LEN = 5000;

	public static final String TABBAR = "tabbar";
	public static final String MESSAGE_NOTIFY = "message_notify";
	public static final String CHATROOM = "chatroom";
	public static final String SOUND = "sound";
	public static final String ADVERTISEMENT = "advertisement";

	// 设置是否群聊还是单聊
	public static final String MESSAGE_NOTIFY_SHARED = "message_notify_shared";

	// 聊天室ID
	public static String CURR_GROUP_ID = "";
	public static String CURR_MESSAGE_ID = "";

	public static void saveGroupId(String id)
	{
		CURR_GROUP_ID = id;
	}

	public static String getGroupId()
	{
		return CURR_GROUP_ID;
	}

	public static void saveMessageId(String id)
	{
		CURR_MESSAGE_ID = id;
	}

	public static String getMessageId()
	{
		return CURR_MESSAGE_ID;
	}

	public static int mPlaySimpleRate = 8000;
	
	private static int mIsReceive = -1;

	public static boolean mChatInit = false;
	public static boolean isApplicationActive = false;

	public static void saveShare(Context context, int type, int voteId)
	{

		// The mode argument depends on the SDK level, with 11 as the threshold. Every preference
		// file opened this way below repeats the same choice.
		SharedPreferences localshare = context.getSharedPreferences(Common.SHARE_SHARED,
				Build.VERSION.SDK_INT >= 11 ? 4 : 2);
		SharedPreferences.Editor editor = localshare.edit();
		editor.putInt(Common.SHARE_TYPE, type);
		editor.putInt(Common.VOTEID, voteId);
		editor.commit();

	}

	public static int getShareType(Context context)
	{
		SharedPreferences localshare = context.getSharedPreferences(Common.SHARE_SHARED,
				Build.VERSION.SDK_INT >= 11 ? 4 : 2);
		// Returns -1 when no share type has been saved.
		return localshare.getInt(Common.SHARE_TYPE, -1);
	}

	public static String getNickName()
	{
		SharedPreferences preferences = UniversityApp.appContext.getSharedPreferences(
				"info", Context.MODE_PRIVATE);
		return preferences.getString("inviteNickName", "");
	}

	public static void saveNickName(String name)
	{
		SharedPreferences preferences = UniversityApp.appContext.getSharedPreferences(
				"info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("inviteNickName", name);
		editor.commit();
	}

	public static int getShareVoteId(Context context)
	{
		SharedPreferences localshare = context.getSharedPreferences(Common.SHARE_SHARED,
				Build.VERSION.SDK_INT >= 11 ? 4 : 2);
		// Returns 0 when no vote id has been saved.
		return localshare.getInt(Common.VOTEID, 0);
	}

	/**
	 * This overload writes the same SHARE_TYPE and VOTEID keys in SHARE_SHARED as saveShare. A
	 * call to either one replaces the values written by the other.
	 */
	public static void saveGroupId(Context context, int type, int voteId)
	{
		SharedPreferences localshare = context.getSharedPreferences(Common.SHARE_SHARED,
				Build.VERSION.SDK_INT >= 11 ? 4 : 2);
		SharedPreferences.Editor editor = localshare.edit();
		editor.putInt(Common.SHARE_TYPE, type);
		editor.putInt(Common.VOTEID, voteId);
		editor.commit();
	}

	/**
	 * This is a non-static inner class, so each instance needs an enclosing Common instance.
	 */
	public class GPSInfo
	{
		public double lat;
		public double lng;
	}

	public static void saveLoginResult(Context context, User result)
	{
		SharedPreferences localshare = context.getSharedPreferences(Common.LOGIN_SHARED, 0);
		SharedPreferences.Editor editor = localshare.edit();
		// 3000 bytes is only the initial capacity; the stream grows for larger objects.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(3000);
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(result);
			oos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// The serialized bytes are Base64-encoded so they fit in a string preference.
		// getLoginResult reverses this with the same DEFAULT flag.
		editor.putString(LOGIN, new String(android.util.Base64.encode(bos.toByteArray(), Base64.DEFAULT)));
		editor.commit();

	}

	public static User getLoginResult(Context context)
	{
		SharedPreferences localshare = context.getSharedPreferences(Common.LOGIN_SHARED, 0);
		String str = localshare.getString(LOGIN, "");
		// An empty string means nothing was saved, so the user counts as logged out.
		if (str.equals(""))
		{
			return null;
		}
		else
		{
			User result = null;
			ObjectInputStream ois = null;
			byte[] mobileBytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
			ByteArrayInputStream bis = new ByteArrayInputStream(mobileBytes);
			try
			{
				ois = new ObjectInputStream(bis);
				result = (User) ois.readObject();
				return result;
			}
			catch (StreamCorruptedException e1)
			{
				e1.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ClassNotFoundException e1)
			{
				e1.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Every failure to decode or deserialize ends here. Callers therefore get null both
			// when no User was saved and when the saved User cannot be read.
			return null;
		}
	}

	public static boolean isLogin(Context context)
	{
		// Deserializes the stored User on every call. The user counts as logged in exactly when
		// that succeeds.
		User mLoginResult = getLoginResult(context);
		return !(mLoginResult == null);
	}

	public static void setUid(String uid)
	{
		mUid = uid;
	}

	public static String getUid(Context context)
	{
		// With no cached uid, this falls back to the saved User's uid, or the empty string when
		// none decodes. The result is not stored into mUid, so the lookup repeats until setUid is
		// called.
		if (mUid.equals(""))
		{
			User mLoginResult = getLoginResult(context);
			return (mLoginResult == null) ? "" : mLoginResult.uid;
		}
		else
		{
			return mUid;
		}
	}

	/** 当前的纬度 */
	private static double mCurrentLat = 0;
	/** 当前的经度 */
	private static double mCurrentLng = 0;

	public static void setCurrentLat(double lat)
	{
		mCurrentLat = lat;
	}

	public static void setCurrentLng(double lng)
	{
		mCurrentLng = lng;
	}

	public static double getLat()
	{
		return mCurrentLat;
	}

	public static double getLng()
	{
		return mCurrentLng;
	}

	public static double getCurrentLat(Context context)
	{
		// A cached value of 0, including the initial 0, triggers a read from LOCATION_SHARED.
		// The parsed value is cached. A missing key gives "0" and so 0. A stored string that is
		// not a number makes parseDouble throw.
		if (mCurrentLat == 0)
		{
			SharedPreferences prefs = context.getSharedPreferences(LOCATION_SHARED,
					Context.MODE_PRIVATE);
			String lat = prefs.getString(LAT, "0");
			mCurrentLat = Double.parseDouble(lat);
		}
		return mCurrentLat;
	}

	public static double getCurrentLng(Context context)
	{
		// Same reload rule as getCurrentLat, using the LNG key.
		if (mCurrentLng == 0)
		{
			SharedPreferences prefs = context.getSharedPreferences(LOCATION_SHARED,
					Context.MODE_PRIVATE);
			String lng = prefs.getString(LNG, "0");
			mCurrentLng = Double.parseDouble(lng);
		}
		return mCurrentLng;
	}

	public static final String LAT = "lat";
	public static final String LNG = "lng";

	/**
	 * A String argument binds to this overload rather than the Object one; both put the value in
	 * obj.
	 */
	public static void sendMsg(Handler mHandler, int type, String msg)
	{
		Message mMessage = new Message();
		mMessage.what = type;
		mMessage.obj = msg;
		mHandler.sendMessage(mMessage);
	}

	public static void sendMsg(Handler mHandler, int type, Object obj)
	{
		Message mMessage = new Message();
		mMessage.what = type;
		mMessage.obj = obj;
		mHandler.sendMessage(mMessage);
	}

	/**
	 * Carries the code in arg1 and leaves obj null.
	 */
	public static void sendMsg(Handler mHandler, int type, int code)
	{
		Message mMessage = new Message();
		mMessage.what = type;
		mMessage.arg1 = code;
		mHandler.sendMessage(mMessage);
	}

	public static void sendMsg(Handler mHandler, int type, Object obj, int code)
	{
		Message mMessage = new Message();
		mMessage.what = type;
		mMessage.arg1 = code;
		mMessage.obj = obj;
		mHandler.sendMessage(mMessage);
	}

	public static void sendMsg(Handler mHandler, int type, Object obj, int arg1, int arg2)
	{
		Message mMessage = new Message();
		mMessage.what = type;
		mMessage.arg1 = arg1;
		mMessage.arg2 = arg2;
		mMessage.obj = obj;
		mHandler.sendMessage(mMessage);
	}

	public static void saveNotificationTime(Context context, long mTime)
	{
		SharedPreferences localshare = context.getSharedPreferences(Common.NOTIFICATION_TIME_SHARED,
				0);
		SharedPreferences.Editor editor = localshare.edit();
		editor.putLong(Common.NOTIFICATION_TIME, mTime);
		editor.commit();
	}

	public static long getNotificationTime(Context context)
	{
		SharedPreferences localshare = context.getSharedPreferences(Common.NOTIFICATION_TIME_SHARED,
				0);
		// Returns 0 when no time has been saved.
		return localshare.getLong(Common.NOTIFICATION_TIME, 0);
	}
	/********************************** 判断是否第一次安装应用 **************************************************/
	public static void saveInstallFirst(Context applicationContext, boolean isFirst)
	{
		SharedPreferences localshare = applicationContext
				.getSharedPreferences(Common.INSTALL_FIRST_SHARED, 0);
		SharedPreferences.Editor editor = localshare.edit();
		editor.putBoolean(Common.FIRST_SPLASH_RESULT, isFirst);
		editor.commit();
	}

	public static boolean getInstallFirst(Context applicationContext)
	{
		SharedPreferences localshare = applicationContext
				.getSharedPreferences(INSTALL_FIRST_SHARED, 0);
		// Defaults to true, so a fresh install reads as a first install until false is saved.
		return localshare.getBoolean(FIRST_SPLASH_RESULT, true);
	}

	public static void setChatType(Context applicationContext, int status)
	{
		SharedPreferences prefs = applicationContext.getSharedPreferences(MESSAGE_NOTIFY_SHARED,
				Build.VERSION.SDK_INT >= 11 ? 4 : 2);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("chat_type", status);
		editor.commit();
	}

	public static int getChatType(Context applicationContext)
	{
		SharedPreferences prefs = applicationContext.getSharedPreferences(MESSAGE_NOTIFY_SHARED,
				Build.VERSION.SDK_INT >= 11 ? 4 : 2);
		// Returns 0 when no chat type has been saved.
		return prefs.getInt("chat_type", 0);
	}

	/********************************** 设置语言种类 **************************************************/
	public static String getLanguage()
	{
		SharedPreferences prefs = UniversityApp.getInstance().getSharedPreferences(LANGUAGE_SHARED,
				Context.MODE_PRIVATE);
		String language = prefs.getString(LANGUAGE_CHOOSED, "");
		// With no saved choice, the device locale language is returned, for example "de" on a
		// German-language device. A saved "chinese" maps to CHINESE, and any other saved value
		// maps to ENGLISH.
		if (language.equals(""))
		{
			return Locale.getDefault().getLanguage();
		}
		else
		{
			return language.equals("chinese") ? CHINESE : ENGLISH;
		}
	}

	public static String getLanguageType()
	{
		SharedPreferences prefs = UniversityApp.getInstance().getSharedPreferences(LANGUAGE_SHARED,
				Context.MODE_PRIVATE);
		// Returns the raw stored choice, or the empty string when none is saved, whereas
		// getLanguage maps it to a language code.
		return prefs.getString(LANGUAGE_CHOOSED, "");
	}

	public static void setLanguage(String mLanguage)
	{
		SharedPreferences prefs = UniversityApp.getInstance().getSharedPreferences(LANGUAGE_SHARED,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(LANGUAGE_CHOOSED, mLanguage);
		editor.commit();
	}
	
	/********************************** 设置声音是否打开 **************************************************/
	public static void setOpenSound(Context context, boolean openSound)
	{
		SharedPreferences prefs = context.getSharedPreferences(MESSAGE_NOTIFY_SHARED,
				Build.VERSION.SDK_INT >= 11 ? 4 : 2);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(SOUND, openSound);
		editor.commit();
	}
	
	public static boolean getOpenSound(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(MESSAGE_NOTIFY_SHARED,
				Build.VERSION.SDK_INT >= 11 ? 4 : 2);
		// Sound defaults to on when it has never been set.
		return prefs.getBoolean(SOUND, true);
	}
	
	/********************************** 保存是否第一次登录 **************************************************/
	public static void setIsFirstLogin(Context context, boolean isFirstLogin){
		SharedPreferences prefs = context.getSharedPreferences(IS_FIRST_LOGIN,
				Build.VERSION.SDK_INT >= 11 ? 4 : 2);
		SharedPreferences.Editor editor = prefs.edit();
		// Stored under the LOGIN key but in the IS_FIRST_LOGIN file. It therefore never touches
		// the serialized User kept under the same key in LOGIN_SHARED.
		editor.putBoolean(LOGIN, isFirstLogin);
		editor.commit();
	}
	public static boolean getIsFirstLogin(Context context){
		SharedPreferences prefs = context.getSharedPreferences(IS_FIRST_LOGIN,
				Build.VERSION.SDK_INT >= 11 ? 4 : 2);
		// Defaults to false when it has never been set.
		return prefs.getBoolean(LOGIN, false);
	}
}
