package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

/**
 * Full detail of one bill. Ids, counts, money and coordinates are all kept as strings and must be
 * parsed before use. money is already the order total and is not multiplied by nums. expireSeconds
 * is the time left and expireTime an absolute timestamp in seconds.
 */
public class BillDetailInfo implements Serializable {
    private static final long serialVersionUID = 8085029802053381109L;
    /**
     * billId
     */
    public String billId;
    /**
     * "billCoder": "H9MYH1H3DU5WU488",//订单号
     */
    public String billCoder;
    /**
     * "hotelId": "1",//酒店ID
     */
    public String hotelId;
    /**
     * "houseId": 1,//房型ID
     */
    public String houseId;
    /**
     * "salerId": 12, //接单销售ID
     */
    public String salerId;
    /**
     * "customerId": 35,//接单用户ID
     */
    public String customerId;
    /**
     * "hotelName": "天天连锁",//酒店名称
     */
    public String hotelName;
    /**
     * "houseName": "标准房", //房型名称
     */
    public String houseName;
    /**
     * "salerLogin": "sale",//销售手机号
     */
    public String salerLogin;
    /**
     * "salerFace": "sale头像.jpg", //销售头像图片地址
     */
    public String salerFace;
    /**
     * "salerTel": //销售电话
     */
    public String salerTel;
    /**
     * "salerName": "销售联系人",//销售联系人
     */
    public String salerName;
    /**
     * "lng": "101.1523",//经度
     */
    public String lng;
    /**
     * "lat": "32.1554",//纬度
     */
    public String lat;
    /**
     * "address": "泰州二院",//地址
     */
    public String address;
    /**
     * "startDay": "2013-06-26",//入住时间 1990-01-01
     */
    public String startDay;
    /**
     * "endDay": "2013-06-28",//离店时间 1990-01-01
     */
    public String endDay;
    /**
     * "nums": 1, //房间数
     */
    public String nums;
    /**
     * "houseArea": 38, //房间面积
     */
    public String houseArea;
    /**
     * "houseBed"
     */
    public String houseBed;
    /**
     * "houseNetwork"
     */
    public String houseNetwork;
    /**
     * "houseBreakfast": 2, //早餐 0无、1单早、2双早
     */
    public String houseBreakfast;
    /**
     * "use": ["young","bj"] 使用人或预定人电话[年龄young/性别sex/联系电话bj]
     */
    public String[] use;
    /**
     * "contact": {
     * "name": "douya",			//联系人
     * "contactTel": "25111"		//联系电话
     * },
     */
    public Contact contact;
    /**
     * "payType": "2", //支付方式[区分客到付款]1现付 2 客到付款、3第三方
     */
    public String payType;
    /**
     * "isTicket": "1",//发票不开/开置订单提交时填写的信息[默认0]【0 不开 1开】
     */
    public String isTicket;
    /**
     * "saler": "32549275",//入住酒店的销售ID拼接起来 /分割[默认0]
     */
    public String saler;
    /**
     * "money": "66.00"//总价 订单不需要在乘以房间数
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
     * "status": "0"//订单状态【】1 未向酒店发送  2已向酒店发送未确定 3酒店已确认4确认入住 5离店 6 拒绝预定/取消订单 7 无房）
     */
    public String status;
    /**
     * "limitTime": "2015-04-04 12:10:34",//限制具体日期
     */
    public String limitTime;
    /**
     * "expireSeconds": "60"//过期剩余的秒数
     */
    public String expireSeconds;
    /**
     * "tels": ["12345", "12345666"] 前台电话
     */
    public String[] tels;
    /**
     * "expireTime": "1428908906"//订单过期时间，PHP的时间戳 不在手机端判断,统一原因进行判断撮要计时就要使用手机端的时间
     */
    public String expireTime;

    /**
     * This is a non-static inner class. Serializing a Contact also writes its enclosing
     * BillDetailInfo. It carries the "contact" object, with name and contactTel.
     */
    public class Contact implements Serializable {
        private static final long serialVersionUID = -6909172461930092911L;
        public String name;
        public String contactTel;
    }
}
