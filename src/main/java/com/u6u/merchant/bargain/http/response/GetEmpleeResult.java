/*
 * Reply holding a status code, a message and a single EmpleeInfo in data.
 */
package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.EmpleeInfo;

import java.io.Serializable;

public class GetEmpleeResult implements Serializable {

    private static final long serialVersionUID = 4340209023625020390L;

    public int status;
    public String msg;
    public EmpleeInfo data;

}
