package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

/**
 * 酒店房型信息
 * 
 */
public class HourseInfo implements Serializable {
    /**
     * Room type data. Several values arrive as display text with units, for example area "45.0m2"
     * and bed "150cm". breakfast arrives as words even though codes 0, 1 and 2 are what gets
     * saved. Strip the units before parsing numbers.
     */
    private static final long serialVersionUID = 504084422505622174L;
    /**
     * "houseId": "10007424",//		房间ID
     */
    public String houseId;
    /**
     * "name": "p501",//			房间名称
     */
    public String name;
    /**
     * "typeName": "大床房",//			房间类型
     */
    public String typeName;
    /**
     * "breakfast": "无早",//		早餐[保存数字，返回文字描述]（0无、1单早、2双早 、其他+）
     */
    public String breakfast;
    /**
     * "persion": "2",//	可住宿人数
     */
    public String persion;
    /**
     * "price": "188.00",//			售价
     */
    public String price;
    /**
     * "vipPrice": "168.00",//			白金价
     */
    public String vipPrice;
    /**
     * "minPrice": "188.00",//			最低价
     */
    public String minPrice;
    /**
     * "depotNum": "3",//			库存
     */
    public String depotNum;
    /**
     * "area": "45.0m2",//			房间面积
     */
    public String area;
    /**
     * "bed": "150cm",//			床的宽度
     */
    public String bed;
    /**
     * "bedArea": "20.4m2",//			床面积
     */
    public String bedArea;
    /**
     * "bedNums": "1",//			床的数量
     */
    public String bedNums;
    /**
     * "floor": "0楼",//			楼层
     */
    public String floor;
    /**
     * "facility": ["空调","热水","早餐408"],//房间设施
     */
    public String[] facility;
    /**
     * "content": "广东话规范化过的合法化广东话规范化过的合法化广东话规范化过的合法化广东话规范化过的合法化广东话规范化过的合法化广东话规范化过的合法化广东话规范化过的合法化广东话规范化过的合法化广东话规范化过的合法化"
     * ,// 房间简介
     */
    public String content;
    /**
     * "imgs": {
     * "litpic": "/uploads/7192ac76.jpeg",//小图
     * "imgUrl": "/uploads/0daacf53.jpeg"//图片地址
     * },
     * "litpic": "/uploads/7192ac76.jpeg",//小图
     */
    public String[] imgs;
}
