/*
 * Monthly form of the QR code report: a year-month string such as "2014-01", the month's order
 * count and its people count.
 */
package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

public class QrcodeMonthReportInfo implements Serializable {
    private static final long serialVersionUID = 1722094111435214239L;
    /**
     * "month": "2014-01", //年度月[2014-03]
     */
    public String month;
    /**
     * "billNums": "5" //月订单量
     */
    public String billNums;
    /**
     *  * "regNums": "1" //月人数
     */
    public String regNums;
}
