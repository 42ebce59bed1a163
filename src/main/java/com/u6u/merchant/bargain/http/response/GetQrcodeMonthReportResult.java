/*
 * Reply carrying a status code, a message and a list of QrcodeMonthReportInfo rows in data.
 */
package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.QrcodeMonthReportInfo;

import java.io.Serializable;
import java.util.List;

public class GetQrcodeMonthReportResult implements Serializable {

	private static final long serialVersionUID = -8870194057307442638L;

	public int status;
	public String msg;
	public List<QrcodeMonthReportInfo> data;

}
