package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

/**
 * Stand-in for the geocoder SDK's Geo2AddressResultObject: the answer of geo2address.
 */
public class Geo2AddressResultObject extends BaseObject {
	public static class AddressResult {
		/** The point asked about. */
		public Location location;
		/** The address of that point. */
		public String address;
	}

	public AddressResult result;
}
