/*
 * Describes one image by its category tag, description and relative upload path; ImageInfo groups
 * these objects into outside and inside arrays.
 */
package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

public class ImageDetailInfo implements Serializable {
    private static final long serialVersionUID = 8436334600082351257L;

    /**
     * "type": "out",//图片分类标签
     */
    public String type;

    /**
     * "imgDis": "1111",//图片描述
     */
    public String imgDis;

    /**
     * "url": "/uploads/2373d4e5.jpg"//图片地址
     */
    public String url;

}
