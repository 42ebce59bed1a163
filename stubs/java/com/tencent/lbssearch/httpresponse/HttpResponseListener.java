package com.tencent.lbssearch.httpresponse;

import org.apache.http.Header;

/**
 * Stand-in for the geocoder SDK's HttpResponseListener: the answer to a TencentSearch request,
 * called on the main thread.
 */
public interface HttpResponseListener {
	void onSuccess(int statusCode, Header[] headers, BaseObject object);

	void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
}
