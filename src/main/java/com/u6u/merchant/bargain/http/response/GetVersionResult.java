package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.VersionInfo;

import java.io.Serializable;

/**
 * Reply to a version check, with the newest version's info.
 */
public class GetVersionResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public int status;
    public String msg;
    public VersionInfo data;

}
