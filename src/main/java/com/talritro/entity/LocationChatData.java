/*
 * EventBus event: a new position for the chat screen.
 */
package com.talritro.entity;

public class LocationChatData {
	private final double latitude;
	private final double longitude;

	public LocationChatData(double latitude, double longitude) {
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
