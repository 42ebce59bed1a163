package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

/**
 * 图片列表中的一项：图片类型（PictureType 的 index）和路径
 *
 */
public class PictureItem implements Serializable {
    private static final long serialVersionUID = 6352471580918622761L;

    public int imageType;
    public String imagePath;

    public PictureItem(int imageType) {
        this.imageType = imageType;
    }

    /**
     * 本地图片
     */
    public PictureItem(String imagePath) {
        this.imageType = PictureType.LOCAL.getIndex();
        this.imagePath = imagePath;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
