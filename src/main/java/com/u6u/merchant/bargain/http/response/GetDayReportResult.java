/*
 * Reply carrying a status code, a message and a list of DayReportInfo rows in data.
 */
package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.DayReportInfo;

import java.io.Serializable;
import java.util.List;

public class GetDayReportResult implements Serializable {

    private static final long serialVersionUID = 3444699585667351823L;

    public int status;
    public String msg;
    public List<DayReportInfo> data;

}
