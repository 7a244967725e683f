/* Stand-in for a Baidu forward geocoding result (not served; vendor cloud). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
