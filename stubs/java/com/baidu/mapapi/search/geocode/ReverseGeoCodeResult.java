/* Stand-in for a Baidu reverse geocoding result (not served; vendor cloud). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    /**
     * This stub holds only city; the Baidu SDK's address component also has province, district and
     * street.
     */
    public static class AddressComponent {
        public String city;
    }

    private final LatLng location;
    private final String address;
    private final AddressComponent addressDetail = new AddressComponent();
    private final List<PoiInfo> poiList;

    ReverseGeoCodeResult(LatLng location, String address, String city, List<PoiInfo> poiList) {
        this.location = location;
        this.address = address;
        this.addressDetail.city = city;
        this.poiList = poiList;
        if (address == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
