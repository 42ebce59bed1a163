/*
 * Reply carrying a list of HourseInfo entries together with a hotelStatus string, a status code
 * and a message.
 */
package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.HourseInfo;

import java.io.Serializable;
import java.util.List;

public class GetHourseResult implements Serializable {

    private static final long serialVersionUID = 5276546463622568135L;

    public int status;
    public String msg;
    public String hotelStatus;// string ：停业停止报价。正常营业则正常报价
    public List<HourseInfo> data;

}
