/*
 * Location message body: latitude, longitude and address text.
 */
package com.cynora.thinkchatsdk.entity;

public class LocationMessageBody extends BaseMessageBody {
    private static final long serialVersionUID = 1L;
    private double mLat;
    private double mLng;
    private String mAddress = "";

    /**
     * The only constructor, and there are no setters, so lat, lng and address keep the values
     * given here; a null address replaces the "" default.
     */
    public LocationMessageBody(double lat, double lng, String address) {
        mLat = lat;
        mLng = lng;
        mAddress = address;
    }

    public double getLocaitonLat() {
        return mLat;
    }

    public double getLocaitonLng() {
        return mLng;
    }

    public String getLocationAddr() {
        return mAddress;
    }
}
