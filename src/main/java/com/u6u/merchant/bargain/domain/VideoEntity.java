/*
 * Describes a video file by id, duration, path, size and title; unlike the other domain classes it
 * is not Serializable.
 */
package com.u6u.merchant.bargain.domain;

public class VideoEntity {

    /**
     * ID
     */
    public int ID;
    /**
     * 视频时间
     */
    public int duration;
    /**
     * 视频文件路径
     */
    public String filePath;
    /**
     * 视频文件大小
     */
    public int size;
    /**
     * 视频文件名称
     */
    public String title;

}
