/*
 * Reply holding a status code, a message and a single CashInfo in data.
 */
package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.CashInfo;

import java.io.Serializable;

public class GetCashResult implements Serializable {

    private static final long serialVersionUID = 7414872861501563574L;

    public int status;
    public String msg;
    public CashInfo data;

}
