package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

/**
 * 版本信息
 *
 */
public class VersionInfo implements Serializable {
    private static final long serialVersionUID = -1780373364813839525L;
    /**
     * 版本号，与本地的 versionCode 比较
     */
    public int versionNum;
    /**
     * 版本名称
     */
    public String versionName;
    /**
     * 是否强制更新：1强制
     */
    public int isMust;
    /**
     * 更新内容
     */
    public String content;
    /**
     * 安装包下载地址
     */
    public String url;

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }
}
