package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

/**
 * One review. Its five scores arrive as decimal strings, and averageScore comes with the item
 * rather than being worked out here.
 */
public class CommentItemInfo implements Serializable {
    private static final long serialVersionUID = 3846754120136977295L;
    /**
     * "userName"//	用户名
     */
    public String userName;

    /**
     * "hotelName"//	酒店名称
     */
    public String hotelName;

    /**
     * "houseName": "偶数阿凡达",//房型名称
     */
    public String houseName;

    /**
     * "createTime": "2015-06-07",//创建时间
     */
    public String createTime;

    /**
     * "bargainScore": "4.5",//环境
     */
    public String bargainScore;

    /**
     * "heathScore": "4.5",//卫生
     */
    public String heathScore;

    /**
     * "serverScore": "4.5",//0服务
     */
    public String serverScore;

    /**
     * "sendTimeScore": "5.0",//送达及时性
     */
    public String sendTimeScore;

    /**
     * "averageScore": "4.5",//平均分
     */
    public String averageScore;

    /**
     * "content": "好"//	评论详情
     */
    public String content;
}
