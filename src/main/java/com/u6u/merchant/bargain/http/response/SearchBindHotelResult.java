/*
 * Reply carrying a status code, a message and a list of BindHotelInfo search hits in data.
 */
package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.BindHotelInfo;

import java.io.Serializable;
import java.util.List;

public class SearchBindHotelResult implements Serializable {

    private static final long serialVersionUID = 7929399340951405509L;

    public int status;
    public String msg;
    public List<BindHotelInfo> data;

}
