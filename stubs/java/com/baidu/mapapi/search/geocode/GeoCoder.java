/*
 * Stand-in for the Baidu geocoder (not served; vendor cloud). A reverse geocode answers from the
 * places given to SDKInitializer.setPlaces: the address and city of the nearest one, and all of
 * them nearest first as the POI list. With no places given the result has no address and
 * RESULT_NOT_FOUND. The result is posted to the listener on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.Comparator;
import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng at = option.location;
        List<PoiInfo> places = SDKInitializer.places();
        places.sort(Comparator.comparingDouble(p -> Math.pow(p.location.latitude - at.latitude, 2)
                + Math.pow(p.location.longitude - at.longitude, 2)));
        ReverseGeoCodeResult result = places.isEmpty()
                ? new ReverseGeoCodeResult(at, null, null, null)
                : new ReverseGeoCodeResult(at, places.get(0).address, places.get(0).city, places);
        OnGetGeoCoderResultListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onGetReverseGeoCodeResult(result));
        }
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
