/* Stand-in for the Baidu map SDK's coordinate types (not served; native map engine). */
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}
