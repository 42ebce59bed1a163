/*
 * Bare reply that holds only a status code and a message, with no data payload.
 */
package com.u6u.merchant.bargain.http.response;

import java.io.Serializable;

public class CommonResult implements Serializable {

    private static final long serialVersionUID = 7414872861501563574L;

    public int status;
    public String msg;

}
