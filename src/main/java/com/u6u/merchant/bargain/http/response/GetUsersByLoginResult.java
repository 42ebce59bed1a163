package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to a lookup of users by their logins.
 */
public class GetUsersByLoginResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public int status;
    public String msg;
    public List<UserInfo> data;

}
