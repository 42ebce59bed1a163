/*
 * Holds one day of a merchant quote response: the date, then the total, sent and unsent counts,
 * each kept as a string like "1".
 */
package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

/**
 * 商家报价请求数据
 * 
 */
public class BusinessPriceInfo implements Serializable {
    private static final long serialVersionUID = 1754568249413973636L;
    /**     * JSON 返回对象属性quote
            *[{
            *"day": "2015-05-28",
            *"totalNum": "1",
            *"sendNum": "1",
            *"noSendNum": "0"
    *},{..}]
     */
        public String day;
        public String totalNum;
        public String sendNum;
        public String noSendNum;
}
