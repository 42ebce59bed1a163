package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

/**
 * Daily order counts with the date split into parts. In the sample, totalNum 1 equals sendNum 1
 * plus noSendNum 0.
 */
public class UserPriceDayReportInfo implements Serializable {
    private static final long serialVersionUID = 1699057488623001348L;
    /**
     * "year":"2014" //年
     */
    public String year;
    /**
     * "month":"01" //年度月[01]
     */
    public String month;
    /**
     * "day":"21" //日[21]
     */
    public String day;
    /**
     * "sendNum": "1",//日已发送订单数
     */
    public String sendNum;
    /**
     * "noSendNum": "0"//日未发送订单数
     */
    public String noSendNum;
    /**
     * "totalNum": "1"//订单总数
     */
    public String totalNum;
}
