/*
 * Reply with a status code, a message and a plain string array in data.
 */
package com.u6u.merchant.bargain.http.response;

import java.io.Serializable;

public class GetPayTypeResult implements Serializable {

    private static final long serialVersionUID = 3428449757759485769L;

    public int status;
    public String msg;
    public String[] data;

}
