/*
 * Holds the two paths taken from the data object of an image upload response: a thumbnail path and
 * a full-size image path.
 */
package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

/**
 * 图片上传返回参数
 * 
 */
public class ImageUploadInfo implements Serializable {
    private static final long serialVersionUID = -571977127887883066L;
//    "code":"2000",
//    "info":"上传成功",
//
//    "data":{
//        "minImgUrl":"/uploads/5f999051_thumb.jpeg",
//        "imgUrl":"/uploads/5f999051.jpeg",
//        "tempUrl":"C:/Program Files/Zend/Apache2/htdocs/umall/public/uploads/UserFiles/temp/afe18469.jpeg"
//    }
    public String minImgUrl;
    public String imgUrl;

    /**
     * Because the fields are also public, these accessors and direct field access read and write
     * the same values.
     */
    public String getMinImgUrl() {
        return minImgUrl;
    }

    public void setMinImgUrl(String minImgUrl) {
        this.minImgUrl = minImgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

}
