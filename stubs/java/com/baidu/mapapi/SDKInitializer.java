/*
 * Stand-in for the Baidu map SDK's entry point (not served; native map engine and vendor cloud).
 * It also holds the places the stand-in's search cloud knows: none unless a run or test gives
 * them with setPlaces, so searches answer empty by default.
 */
package com.baidu.mapapi;

import android.content.Context;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class SDKInitializer {
    private static final List<PoiInfo> places = new ArrayList<>();

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
    }

    /** Gives the places that reverse geocoding and POI search answer from. */
    public static void setPlaces(List<PoiInfo> given) {
        places.clear();
        if (given != null) {
            places.addAll(given);
        }
    }

    public static List<PoiInfo> places() {
        return new ArrayList<>(places);
    }
}
