/*
 * A place picked on the map: city, address, latitude and longitude as text, and an optional
 * distance entered by the user.
 */
package com.talritro.entity;

import java.io.Serializable;

public class MapInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String city;
	private String addr;
	private String lat;
	private String lon;
	private String distance = "";

	public MapInfo(String city, String addr, String lat, String lon) {
		this.city = city;
		this.addr = addr;
		this.lat = lat;
		this.lon = lon;
	}

	public String getAddr() {
		return addr;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
