/*
 * Models a cash summary: the hotel's remaining total as a string, plus a list of records that each
 * pair a time with an amount.
 */
package com.u6u.merchant.bargain.domain;

import java.io.Serializable;
import java.util.List;

public class CashInfo implements Serializable {
    private static final long serialVersionUID = 3685958906013427211L;
    /**
     * "leftMoney":"1234.66",//酒店剩余总额
     */
    public String leftMoney;

    /**
     * "list": [
     */
    public List<CashRecord> getList;

    /**
     * CashRecord is a non-static inner class, so creating one needs an enclosing CashInfo, and
     * serializing a record also serializes that CashInfo.
     */
    public class CashRecord implements Serializable {
        private static final long serialVersionUID = 5257060457272815034L;
        /**
         * "getTime": "2015-06-08 09:00:00",
         */
        public String getTime;
        /**
         * "getMoney": "1234.66"
         */
        public String getMoney;
    }

}
