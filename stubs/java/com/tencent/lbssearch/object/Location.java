package com.tencent.lbssearch.object;

/**
 * Stand-in for the geocoder SDK's Location: a point, in degrees, built by chained setters.
 */
public class Location {
	public float lat;
	public float lng;

	public Location lat(float lat) {
		this.lat = lat;
		return this;
	}

	public Location lng(float lng) {
		this.lng = lng;
		return this;
	}
}
