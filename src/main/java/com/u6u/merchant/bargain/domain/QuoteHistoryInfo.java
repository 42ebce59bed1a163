package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

/**
 * 报价历史详情
 * 
 */
public class QuoteHistoryInfo implements Serializable {
    private static final long serialVersionUID = 4943620008199084797L;
    /**
     {
     "status":"1",
     "msg":"",
     "list":[{
     "houseName":"农家乐",
     "isTicket":"不开发票",
     "nums":2,
     "startDay":"2014-06-18",
     "endDay":"2014-06-20",
     "breakfast":"无早",
     "quotePrice":"160.00",
     "houseType":"房型描述房型描述房型描述房型描述房型描述房型描述房型描述房型描述房型描述房型描述",
     "housePrice":"200.00",
     "money":"460.00"
     }]
     }
     */

    public String houseName;
    /**
     * All prices are decimal strings. In the sample, isTicket and breakfast arrive as display text
     * rather than codes, and nums arrives as a number but is kept as a string.
     */
    public String isTicket;
    public String nums;
    public String startDay;
    public String endDay;
    public String breakfast;
    /**
     * 报给客户的平台最低接受的价格 price
     */
    public String quotePrice;
    public String houseType;
    /**
     * 报给客户的价格
     */
    public String housePrice;
    /**
     * 实际支付的价格
     */
    public String money;
    /**
     * 最初报价
     */
    public String price;
}
