package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;

import org.apache.http.Header;

import java.util.Locale;

/**
 * Stand-in for the geocoder SDK's TencentSearch. There is no address data here: geo2address
 * answers (on the main thread, like a finished request) with the location it was asked about and
 * that location written out as its address, e.g. "纬度30.670000 经度104.060000".
 */
public class TencentSearch {
	private final Handler handler;

	public TencentSearch(Context context) {
		this.handler = new Handler(context.getMainLooper());
	}

	public void geo2address(Geo2AddressParam param, final HttpResponseListener listener) {
		Location location = param.getLocation();
		final Geo2AddressResultObject answer = new Geo2AddressResultObject();
		answer.status = 0;
		answer.message = "query ok";
		answer.result = new Geo2AddressResultObject.AddressResult();
		answer.result.location = location;
		answer.result.address = String.format(Locale.CHINA, "纬度%.6f 经度%.6f", location.lat, location.lng);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// onFailure is never called in this stub; the SDK calls it when the request fails.
				listener.onSuccess(200, new Header[0], answer);
			}
		});
	}
}
