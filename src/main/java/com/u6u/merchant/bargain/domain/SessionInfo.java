package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

/**
 * 登陆后的会话Session
 *         
 */
public class SessionInfo implements Serializable {
    /**
     * token is the session token returned at login, and info holds the logged-in user.
     */
    private static final long serialVersionUID = -5829031562471220673L;

    /**
     * JSON 返回对象属性session
       *{
           *"token":"<TOKEN>",
           *"info":{
              *"userId":202,
                   *"sessionExpiry":1497336009,
               *"isFinish":1 是否设置为内部环
       *}
     *"updateUrl": "http://www.baidu.com/update.apk"//APP更新地址
     *}
     */

    /**
     * token
     */
    public String token;
    /**
     * info
     */
    public UserInfo info;
}
