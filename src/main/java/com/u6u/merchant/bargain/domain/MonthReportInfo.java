/*
 * One row of a monthly report: the year, the month, a month label, that month's order count and
 * its total amount, all as strings.
 */
package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

public class MonthReportInfo implements Serializable {
    private static final long serialVersionUID = 1611654369565673660L;
    public String year;
    public String month;
    /**
     * "monthStr": "月", //日期月[ 01 ]
     */
    public String monthStr;
    /**
     * "billNums": "1",//月订单量
     */
    public String billNums;
    /**
     * "totalMoney": "100"//月总金额
     */
    public String totalMoney;
}
