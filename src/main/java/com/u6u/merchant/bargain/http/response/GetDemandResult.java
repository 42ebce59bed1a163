/*
 * Reply holding a status code, a message and one DemandInfo in data; the push receiver counts
 * status 1 as success.
 */
package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.DemandInfo;

import java.io.Serializable;

public class GetDemandResult implements Serializable {

    private static final long serialVersionUID = -2296469758134935556L;

    public int status;
    public String msg;
    public DemandInfo data;

}
