/* Stand-in for the Baidu map SDK's map state (not served; native map engine). */
package com.baidu.mapapi.map;

public class MapStatus {
}
