/* Stand-in for a Baidu POI search result type (not served; vendor cloud); never delivered here. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
