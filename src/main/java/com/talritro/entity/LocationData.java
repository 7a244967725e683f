/*
 * EventBus event: a new position for the member list.
 */
package com.talritro.entity;

public class LocationData {
	private final double latitude;
	private final double longitude;

	public LocationData(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
