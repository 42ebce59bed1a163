package com.u6u.merchant.bargain.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One month of bills. month looks like "2015-04", nums is the bill count as a string, and list
 * holds that month's bills.
 */
public class BillDateInfo implements Serializable {
    /**
     * Changing this value makes previously serialized copies unreadable.
     */
    private static final long serialVersionUID = 2966797735596723491L;
    /**
     * [{
     * "month": "2015-04",
     */
    public String month;
    /**
     * "nums": "1",
     */
    public String nums;
    /**
     * "bill": [
     */
    public List<BillDateDetailInfo> list;

    /**
     * This is a non-static inner class. Java serialization of a detail entry also writes its
     * enclosing BillDateInfo, and creating one in code needs an outer instance. Numeric values
     * such as nums and isCredit are held as strings.
     */
    public class BillDateDetailInfo implements Serializable {
        private static final long serialVersionUID = -2773679389704030460L;
        /**
         * "id": "1", 订单id
         */
        public String billId;
        /**
         * "billCoder": "HBQ3KM1EQZ21X681", 订单号
         */
        public String billCoder;
        /**
         * "isCredit": 1,// 用户知否信用卡担保。0未担保，1已担保
         */
        public String isCredit;
        /**
         * "hotelName": "天天连锁",//酒店名称
         */
        public String hotelName;
        /**
         * "houseName": "标准房", //房型名称
         */
        public String houseName;
        /**
         * "customerName": name,//预定人姓名
         */
        public String customerName;
        /**
         * "contact": {
         * "name": "douya",			//联系人
         * "contactTel": "25111"		//联系电话
         * },
         */
        public ContactInfo contact;
        /**
         * "startDay": "2015-04-04",//入住时间
         */
        public String startDay;
        /**
         * "endDay": "2015-04-05",//离店时间
         */
        public String endDay;
        /**
         * "nums": 1, //房间数
         */
        public String nums;
        /**
         * "payType": "2", //支付方式[区分客到付款]1现付 2 客到付款
         */
        public String payType;
        /**
         * "saler": "32549275...",//销售ID逗号分隔[默认0]
         */
        public String saler;
        /**
         * "money": "66.00"//总价
         */
        public String money;
        /**
         * "createTime": "2015-04-04 12:55",//创建时间
         */
        public String createTime;
        /**
         * "checkTime": "2015-04-05 12:50",//变更时间
         */
        public String checkTime;
        /**
         * "status": "0"//订单状态【】1 未向酒店发送  2已向酒店发送未确定 3酒店已确认 4预定成功 5 入住中 6 离店 7 拒绝预定）
         */
        public String status;
        /**
         * "limitTime": "2015-04-04 12:10:34",//限制具体日期
         */
        public String limitTime;
        /**
         * "use": ["young","bj"] 使用人或预定人电话[年龄young/性别sex/联系电话bj]
         */
        public String[] use;
        /**
         * "isTicket": "1",//发票不开/开置订单提交时填写的信息[默认0]【0 不开 1开】
         */
        public String isTicket;
    }

}
