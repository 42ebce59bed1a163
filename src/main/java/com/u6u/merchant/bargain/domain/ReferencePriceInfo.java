/*
 * One day of reference pricing: year, month and day, the selling price, the stock level and the
 * platinum price, all kept as strings.
 */
package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

public class ReferencePriceInfo implements Serializable {
    private static final long serialVersionUID = -5016584380907057399L;
    /**
     * ---基本报价返回字段
     * "year":"2014",年
     * "month":"01",月
     * "day":"21",日
     * "price":168,售价
     * "depot":20库存
     * "vipPrice":88.00//白金价
     */
    public String year;
    public String month;
    public String day;
    public String price;
    public String depotNum;
    public String vipPrice;
}
