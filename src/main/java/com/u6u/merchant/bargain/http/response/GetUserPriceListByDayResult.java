/*
 * Reply carrying a status code, a message and a list of UserPriceInfo entries for a day.
 */
package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.UserPriceInfo;

import java.io.Serializable;
import java.util.List;

public class GetUserPriceListByDayResult implements Serializable {

	private static final long serialVersionUID = -7449507432999916514L;

	public int status;
	public String msg;
	public List<UserPriceInfo> data;

}
