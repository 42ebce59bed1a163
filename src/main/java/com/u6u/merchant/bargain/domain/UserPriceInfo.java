package com.u6u.merchant.bargain.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 商家最终报价详情信息
 * 
 */
public class UserPriceInfo implements Serializable {
    /**
     * Quote detail for one demand. quotePrice is the first quote and quoteMoney the final one.
     * Status codes run from 1 to 5 as listed on the field, and isCredit "0" means not guaranteed.
     */
    private static final long serialVersionUID = -6459934609116647260L;

    /**
     * 所有的需求报价页面的入参
     * 
     */
    // 销售Id
    public String salerId;
    // 需求id
    public String demandUserId;
    // 最终报价
    public String quoteMoney;
    // 最初报价
    public String quotePrice;
    // 客户姓名
    public String customerName;
    // 客户ID
    public String customerId;
    // "酒店id",
    public String hotelId;
    // "酒店名称",
    public String hotelName;
    // "入住日期[2015-04-04]",
    public String startDay;
    // "离店日期[2015-04-05]",
    public String endDay;
    // "房间数",
    public String nums;
    // "房型id",
    public String houseId;
    // 房型名称
    public String houseName;
    // 房型类型
    public String houseType;

    /**
     * The entries are DemandInfo.DemandHotel objects, the same shape as a demand's hotel list.
     */
    public List<DemandInfo.DemandHotel> hotel;

    // 销售名称
    public String saler;
    // 早餐（0无、1单早、2双早）
    public String breakfast;
    // 报价
    public String price;
    // 日总金额
    public String money;
    // 开发票
    public String isTicket;
    // 持信用卡
    public String sendIsCredit;
    // 创建时间
    public String createTime;
    // 过期时间
    public String expireTime;
    // 需求状态[1：待确认,2商家获取电话失败,3预定确认,4预定失败（超时）,5入住中]
    public String status;
    // 用户是否担保 0代表不担保
    public String isCredit;
    // 已报价报价查看
    public String typeStatus;
    // 去报价未报价查看
    public String typeStr;
    // 订单是否已付
    public String isPay;
    // 订单备注
    public String memo;

    /**
     * 黄V
     */
    public VipInfo vip;

    /**
     * 认证信息对象
     */
    public AuthInfo auth;
}
