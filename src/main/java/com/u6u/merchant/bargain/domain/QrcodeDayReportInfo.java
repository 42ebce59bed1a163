/*
 * One day of a QR code report: the day number, that day's order count and that day's people count,
 * kept as strings.
 */
package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

public class QrcodeDayReportInfo implements Serializable {
    private static final long serialVersionUID = 1722094111435214239L;
    /**
     * "day": "21" //日期[ 01 ]
     */
    public String day;
    /**
     * "billNums": "5" //日订单量
     */
    public String billNums;
    /**
     *  * "regNums": "1" //日人数
     */
    public String regNums;
}
