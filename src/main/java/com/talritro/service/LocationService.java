/*
 * The app's wrapper over the Baidu location client, held by UniversityApp.locationService:
 * screens register a listener (and unregister it when done) and start it; each start asks the
 * client for a fix in BD09LL coordinates, and stop ends the requests.
 */
package com.talritro.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationService {
	private final LocationClient mClient;

	public LocationService(Context context) {
		mClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		mClient.setLocOption(option);
	}

	public void registerListener(BDAbstractLocationListener listener) {
		mClient.registerLocationListener(listener);
	}

	public void unregisterListener(BDAbstractLocationListener listener) {
		mClient.unRegisterLocationListener(listener);
	}

	public void start() {
		mClient.start();
	}

	public void stop() {
		mClient.stop();
	}
}
