/* Stand-in for a Baidu location fix (not served; device GPS/network and vendor cloud). */
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final Address address;

    BDLocation(double latitude, double longitude, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Null when the set position came without an address. */
    public Address getAddress() {
        return address;
    }

    /** A set position is exact. */
    public float getRadius() {
        return 0f;
    }
}
