package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

/**
 * 消息通知内容
 * 
 */
public class MessageInfo implements Serializable {
    /**
     * An announcement. content can embed images as ![](path), and imgs lists relative image paths
     * separately.
     */
    private static final long serialVersionUID = 8342618415030030276L;

    /**
     * "title": "修改个人信息",//公告标题
     */
    public String title;
    /**
     * "createTime": "2015-06-05 17:53:08",//创建时间
     */
    public String createTime;
    /**
     * [// 公告图片字符串数组
     * "/uploads/d47b5964.jpg",
     * "/uploads/964be385.jpg",
     * "/uploads/76f8e780.jpg"
     * ],
     */
    public String[] imgs;
    /**
     * "content": "![](/uploads/d47b5964.jpg) 风格纯朴稳重",//公告内容部分
     */
    public String content;
    /**
     * "hotelName": "测试的酒店",//酒店名称（不包含酒店 精品日记等字样）
     */
    public String hotelName;
    /**
     * "hotelId": "1",//酒店ID
     */
    public String hotelId;
}
