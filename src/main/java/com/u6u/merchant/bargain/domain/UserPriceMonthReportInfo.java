/*
 * One month of merchant order statistics: the year, the month, and the sent, unsent and total
 * order counts as strings. UserPriceDayReportInfo carries the same counts per day.
 */
package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

public class UserPriceMonthReportInfo implements Serializable {
    private static final long serialVersionUID = 1722094111435214239L;
    /**
     * "year":"2014" //年
     */
    public String year;
    /**
     * "month":"01" //年度月[01]
     */
    public String month;
    /**
     * "sendNum": "1",//月已发送订单数
     */
    public String sendNum;
    /**
     * "noSendNum": "0"//月未发送订单数
     */
    public String noSendNum;
    /**
     * "totalNum": "1"//订单总数
     */
    public String totalNum;
}
