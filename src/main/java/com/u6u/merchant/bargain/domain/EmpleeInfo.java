/*
 * Holds a hotel's staff roster: one admin record and a list of employee records. Both use the
 * inner type EmpleeExtraInfo, which has id, login name, display name, phone and password strings.
 */
package com.u6u.merchant.bargain.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 员工信息
 * 
 */
public class EmpleeInfo implements Serializable {
    private static final long serialVersionUID = -3337702176923742695L;

    /**
     * 酒店管理员（创建员工时不显示）
     */
    public EmpleeExtraInfo admin;

    /**
     * 员工列表
     */
    public List<EmpleeExtraInfo> list;

    /**
     * As a non-static inner class, each EmpleeExtraInfo can only be created with an enclosing
     * EmpleeInfo instance.
     */
    public class EmpleeExtraInfo implements Serializable {
        private static final long serialVersionUID = 3611226637827292000L;
        /**
         * 员工ID
         */
        public String id;
        /**
         * 登陆名
         */
        public String login;
        /**
         * 员工名
         */
        public String name;
        /**
         * 手机号|电话号
         */
        public String tel;
        /**
         * 密码
         */
        public String pwd;
    }

}
