/*
 * One row of a daily report: the day label, that day's order count and that day's total amount,
 * all kept as strings.
 */
package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

public class DayReportInfo implements Serializable {
    private static final long serialVersionUID = 1611654369565673660L;
    /**
     * "dayStr": "日", //日期天[ 01 ]
     */
    public String dayStr;
    /**
     * "billNums": "1",//日订单量
     */
    public String billNums;
    /**
     * "totalMoney": "100"//日总金额
     */
    public String totalMoney;
}
