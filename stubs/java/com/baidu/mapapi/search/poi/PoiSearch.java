/*
 * Stand-in for the Baidu POI search (not served; vendor cloud). An in-city search answers from the
 * places given to SDKInitializer.setPlaces whose name or address holds the keyword (and whose city
 * matches, when both name one), one page at a time; no match gives RESULT_NOT_FOUND. The result
 * is posted to the listener on the main thread.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo p : SDKInitializer.places()) {
            boolean cityOk = option.city == null || p.city == null || option.city.equals(p.city);
            boolean named = (p.name != null && p.name.contains(option.keyword))
                    || (p.address != null && p.address.contains(option.keyword));
            if (cityOk && named) {
                found.add(p);
            }
        }
        int from = option.pageNum * option.pageCapacity;
        List<PoiInfo> page = from < found.size()
                ? new ArrayList<>(found.subList(from, Math.min(found.size(), from + option.pageCapacity)))
                : null;
        PoiResult result = new PoiResult(page);
        OnGetPoiSearchResultListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onGetPoiResult(result));
        }
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
