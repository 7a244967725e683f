/*
 * The application. It keeps the application context and instance for code that has no context
 * at hand. Services with a network side start in init(), only once the user has accepted the
 * agreement (LoginActivity stores SPKey.AGREE through SPUtils and calls init; after a restart
 * onCreate calls it).
 */
package com.talritro;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.cynora.thinkchatsdk.TCChatManager;
import com.hjq.http.EasyConfig;
import com.hq.http.RequestHandler;
import com.talritro.global.SPKey;
import com.talritro.net.UniversityInfo;
import com.talritro.net.Utility;
import com.talritro.service.LocationService;
import com.talritro.utils.SPUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.utils.ContextUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class UniversityApp extends Application {
	public static Context appContext;
	/** shows the tipping, balance and praise-ranking features */
	public static boolean isShowReward = true;
	/** the Baidu location wrapper that MainActivity and GroupActivity start; made in init */
	public static LocationService locationService;
	private static UniversityApp sInstance;
	private static IWXAPI sWXAPI;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		appContext = getApplicationContext();
		if (SPUtils.getInstance().getBoolean(SPKey.AGREE, false)) {
			init();
		}
	}

	public static UniversityApp getInstance() {
		return sInstance;
	}

	public static void init() {
		// EasyHttp: api paths relative to SERVER + "/" (read on each request), with the session
		// cookie Utility keeps from the login calls.
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS)
				.addInterceptor(chain -> {
					Request request = chain.request();
					String cookie = Utility.getSessionCookie();
					if (cookie != null) {
						request = request.newBuilder().header("Cookie", cookie).build();
					}
					return chain.proceed(request);
				})
				.build();
		EasyConfig.with(client).setServer(() -> UniversityInfo.SERVER + "/").setHandler(new RequestHandler()).into();
		// once per application: the login screen calls init again, which keeps the chat manager
		// and the listeners it holds
		if (TCChatManager.getInstance() == null || TCChatManager.getInstance().getContext() != appContext) {
			TCChatManager.init(appContext);
		}
		ContextUtil.setContext(appContext);
		SDKInitializer.initialize(appContext);
		locationService = new LocationService(appContext);
	}

	/** WeChat's open API; each pay request carries the app id the server gave */
	public static synchronized IWXAPI getWXAPI() {
		if (sWXAPI == null) {
			sWXAPI = WXAPIFactory.createWXAPI(appContext, null);
		}
		return sWXAPI;
	}
}
