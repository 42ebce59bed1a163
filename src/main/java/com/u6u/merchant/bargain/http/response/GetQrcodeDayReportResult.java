/*
 * Reply carrying a status code, a message and a list of QrcodeDayReportInfo rows in data.
 */
package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.QrcodeDayReportInfo;

import java.io.Serializable;
import java.util.List;

public class GetQrcodeDayReportResult implements Serializable {

	private static final long serialVersionUID = -8870194057307442638L;

	public int status;
	public String msg;
	public List<QrcodeDayReportInfo> data;

}
