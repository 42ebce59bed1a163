/*
 * Describes the logged-in staff account: identity and contact fields, the account type (1 admin, 2
 * employee), the owning hotel, and status and update details. It also holds nested VipInfo and
 * AuthInfo objects and a flag saying whether the user info is set. SessionInfo holds one of these
 * next to the token.
 */
package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * Values the sample shows as numbers, such as id, hotelId and createTime, are still held as
     * strings here.
     */
    private static final long serialVersionUID = 5551145736114413399L;
    /**
     * 今亚用户个人中心先展示使用电话号码来登陆[第一期]
     * {"type":2,"id":8,"login":"","pwd":"",
     * "hotelId":3300004,"hotelName":"","face":"","name":"",
     * "tel":"","createTime":1428063250,"status":"1","updateIp":"",
     * "updateTime":0}
     */

    /**
     * [必须]返回员工id
     */
    public String id;
    /**
     * [必须]返回员工登陆名
     */
    public String login;
    /**
     * [必须]返回员工名称
     */
    public String name;
    /**
     * [必须]返回员工手机号
     */
    public String tel;
    /**
     * [必须]返回员工类型[1 管理员，2员工]
     */
    public String type;
    /**
     * [必须]专属[酒店ID]
     */
    public String hotelId;
    /**
     * [必须]专属[酒店名称]
     */
    public String hotelName;
    /**
     * [必须]返回员工密码
     */
    public String pwd;
    /**
     * [必须]返回状态[1通过]
     */
    public String status;
    /**
     * [必须]返回创建时间
     */
    public String createTime;
    /**
     * [必须]返回变更IP
     */
    public String updateIp;
    /**
     * [必须]返回变更时间
     */
    public String updateTime;

    /**
     * 黄V
     */
    public VipInfo vip;

    /**
     * 认证信息对象
     */
    public AuthInfo auth;
    /**
     * 表示用户信息是否设置
     */
    public String isSetHuan;

    public String face;
}
