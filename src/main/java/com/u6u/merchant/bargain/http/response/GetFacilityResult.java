/*
 * Reply carrying a status code, a message and a list of FacilityInfo entries in data.
 */
package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.FacilityInfo;

import java.io.Serializable;
import java.util.List;

public class GetFacilityResult implements Serializable {

    private static final long serialVersionUID = 7414872861501563574L;

    public int status;
    public String msg;
    public List<FacilityInfo> data;

}
