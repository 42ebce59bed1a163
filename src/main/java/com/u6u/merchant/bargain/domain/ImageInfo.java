package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

/**
 * Images grouped as outside and inside. As the sample shows, an entry's type tag need not match
 * the group it sits in.
 */
public class ImageInfo implements Serializable {
    private static final long serialVersionUID = 2160561055972348369L;
    /**
     * "out": [{
     * "type": "hotel",//图片分类标签
     * "imgDis": "_",//图片描述
     * "url": "/uploads/ea36bf42.jpg"//图片地址
     * }, {
     * "type": "out",//图片分类标签
     * "imgDis": "_",//图片描述
     * "url": "/uploads/5a5225d2.jpg"//图片地址
     * }],
     */
    public ImageDetailInfo[] out;

    /**
     * "inside": [{
     * "type": "out",//图片分类标签
     * "imgDis": "1111",//图片描述
     * "url": "/uploads/2373d4e5.jpg"//图片地址
     * }]
     */
    public ImageDetailInfo[] inside;

}
