/*
 * Stand-in for the Baidu location request options (not served; device GPS and vendor cloud).
 * The stand-in client reports a set position, so the options change nothing.
 */
package com.baidu.location;

public class LocationClientOption {
    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }
}
