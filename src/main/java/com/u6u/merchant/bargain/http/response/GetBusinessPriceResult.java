/*
 * Reply to a business price request, holding a status code, a message and a single
 * BusinessPriceInfo in data.
 */
package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.BusinessPriceInfo;

import java.io.Serializable;

public class GetBusinessPriceResult implements Serializable {

    private static final long serialVersionUID = -8870194057307442638L;

    public int status;// -1: 等待处理中; 0: 出价完毕
    public String msg;
    public BusinessPriceInfo data;

}
