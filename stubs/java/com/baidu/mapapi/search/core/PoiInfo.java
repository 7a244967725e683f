/* Stand-in for a Baidu search place (not served; vendor cloud). Runs/tests fill it to give places. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String city;
    public LatLng location;
}
