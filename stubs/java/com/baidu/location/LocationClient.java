/*
 * Stand-in for the Baidu location client (not served; device GPS/network and vendor cloud; no
 * device here). It reports a set position: the one given by setPosition, else the system
 * properties "baidu.lat"/"baidu.lng" (and optional "baidu.address"). Each start() posts one fix
 * to the registered listeners on the main thread; with no position set it reports nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static BDLocation position;

    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    /** Sets the position every client reports; address may be null. */
    public static void setPosition(double latitude, double longitude, String address) {
        position = new BDLocation(latitude, longitude, address == null ? null : new Address(address));
    }

    private static BDLocation currentPosition() {
        String lat = System.getProperty("baidu.lat");
        String lng = System.getProperty("baidu.lng");
        if (position == null && lat != null && lng != null) {
            String address = System.getProperty("baidu.address");
            return new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng),
                    address == null ? null : new Address(address));
        }
        return position;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        BDLocation fix = currentPosition();
        if (fix == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started) {
                for (BDAbstractLocationListener l : listeners) {
                    l.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
