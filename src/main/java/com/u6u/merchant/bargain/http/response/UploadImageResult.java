package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.ImageUploadInfo;

import java.io.Serializable;

/**
 * Reply to an image upload, with the stored image's paths.
 */
public class UploadImageResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public int status;
    public String msg;
    public ImageUploadInfo data;

}
