/*
 * Carries the input for the demand-publishing screen as strings: ids for the demand, the quote and
 * the customers, stay dates, room requirements, expiry timing and price figures. It nests a list
 * of candidate DemandHotel entries, each with hotel and room ids, names and two prices. It also
 * links to VipInfo and AuthInfo objects for the yellow-V and certification data.
 */
package com.u6u.merchant.bargain.domain;

import java.io.Serializable;
import java.util.List;

public class DemandInfo implements Serializable {
    private static final long serialVersionUID = -4397689803960933835L;

    /**
     * 需求发布页面入参
     * 
     */
    // 需求id
    public String demandId;
    // 报价id
    public String quoteId;
    // 预定人姓名
    public String customerName;
    // 预定人电话
    public String customerTel;
    // 预定用户id
    public String customerId;
    // 申请预定用户id
    public String demandUserId;
    // 入住日期[2015-03-01]
    public String startDay;
    // 离店日期[2015-03-02]
    public String endDay;
    // 房间数
    public String nums;
    // 房型（dou：大床 shuang：标准间 dan：单人床）
    public String houseType;
    // 房间面积
    public String area;
    // 床宽
    public String bed;
    // 早餐（0无、1单早、2双早）
    public String breakfast;
    // 开发票
    public String isTicket;
    // 信用卡
    public String isCredit;
    // 图片
    public String litpic;
    // 结束时间
    public String expireTime;
    // 到结束时间
    public String expireSeconds;
    // 商家报价次数
    public String money;
    // 平台总报价
    public String price;
    // 最低报价
    public String housePrice;

    /**
     * UserPriceInfo reuses this DemandHotel type for its own hotel list.
     */
    public List<DemandHotel> hotel;

    /**
     * As a non-static inner class, each DemandHotel is tied to an enclosing DemandInfo, and
     * serializing one also serializes that DemandInfo.
     */
    public class DemandHotel implements Serializable {
        private static final long serialVersionUID = -3169788545340947016L;
        // 10103627,
        public String hotelId;
        // 10100358,
        public String houseId;
        // 酒店名字
        public String hotelName;
        // 房型名字
        public String houseName;
        // 市场价
        public String housePrice;
        // 掌上价
        public String houseVipPrice;
    }

    /**
     * 黄V
     */
    public VipInfo vip;

    /**
     * 认证信息对象
     */
    public AuthInfo auth;

}
