package com.u6u.merchant.bargain.domain;

/**
 * 图片类型：本地图片、服务器图片、添加图片的图标
 *
 */
public enum PictureType {
    LOCAL(0), REMOTE(1), ICON(2);

    private int index;

    private PictureType(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
