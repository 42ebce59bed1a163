/*
 * Reply to a login attempt, pairing the outcome status and message with the SessionInfo returned
 * in data.
 */
package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.SessionInfo;

import java.io.Serializable;

public class LoginResult implements Serializable {

    private static final long serialVersionUID = -708469644567070652L;

    public int status;// 0登陆失败; 1登陆成功
    public String msg;// 登录失败时的提示信息
    public SessionInfo data;// 登录成功时的session信息

}
