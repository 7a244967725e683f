/* Stand-in for the Baidu location listener (not served; device GPS/network and vendor cloud). */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
