/*
 * Reply carrying a status code, a message and a list of DemandInfo entries, the list form of
 * GetDemandResult.
 */
package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.DemandInfo;

import java.io.Serializable;
import java.util.List;

public class GetDemandsResult implements Serializable {

    private static final long serialVersionUID = -2296469758134935556L;

    public int status;
    public String msg;
    public List<DemandInfo> data;

}
