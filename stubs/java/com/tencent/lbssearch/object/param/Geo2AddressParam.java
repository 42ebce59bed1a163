package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

/**
 * Stand-in for the geocoder SDK's Geo2AddressParam: the point TencentSearch.geo2address is
 * asked about.
 */
public class Geo2AddressParam {
	private Location location;

	public Geo2AddressParam location(Location location) {
		this.location = location;
		return this;
	}

	public Location getLocation() {
		return location;
	}
}
