package com.u6u.merchant.bargain.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 酒店信息
 * 
 */
public class HotelInfo implements Serializable {
    private static final long serialVersionUID = 4739681400697710299L;
    /**
     * Hotel id. Coordinates and limitMsgNums are strings. limitTime holds a start-end range such
     * as "08:00:00-12:00:00". In the sample, image urls in imgs are relative paths under
     * /uploads/.
     */
    public String hotelId;
    /**
     * "litpic": "7.jpg",//	缩略图大图
     */
    public String litpic;

    /**
     * "hotelName": "天天连锁",//酒店名称
     */
    public String hotelName;

    /**
     * 酒店标签
     */
    public String[] locationName;

    /**
     * "address": "人民路1            101000",//	酒店地址
     */
    public String address;

    /**
     * 酒店前台电话
     */
    public String[] tels;

    /**
     * "circumInfo": "110-20公里102",//	周围信息
     */
    public String circumInfo;

    /**
     * "lng": "120.637473",//经度
     */
    public String lng;

    /**
     * "lat": "33.995744",//纬度
     */
    public String lat;

    /**
     * 设施保留字段
     */
    public List<FacilityInfo> faclity;

    /**
     * "cityName": "泰州",//	所在城市
     */
    public String cityName;

    /**
     * "vipInfo":"20户",//所在城市VIP用户限量
     */
    public String vipInfo;

    /**
     * "limitTime": "08:00:00-12:00:00",//验证时间段 (10:00-19:00)
     */
    public String limitTime;

    /**
     * "limitMsgNums": "0",//每个用户每天验证信息短信发送的数量
     */
    public String limitMsgNums;
    /**
     * "tips": "订房温馨提示",//订房温馨提示
     */
    public String tips;
    /**
     * "content": "阿斯蒂", //酒店简介
     */
    public String content;

    /**
     * "imgs": {
     * "out": [{
     * "type": "hotel",//图片分类标签
     * "imgDis": "_",//图片描述
     * "url": "/uploads/ea36bf42.jpg"//图片地址
     * }, {
     * "type": "out",//图片分类标签
     * "imgDis": "_",//图片描述
     * "url": "/uploads/5a5225d2.jpg"//图片地址
     * }],
     * "inside": [{
     * "type": "out",//图片分类标签
     * "imgDis": "1111",//图片描述
     * "url": "/uploads/2373d4e5.jpg"//图片地址
     * }]
     * }
     */
    public ImageInfo imgs;

}
