/*
 * Reply carrying a status code, a message and a list of ReferencePriceInfo entries in its data
 * field.
 */
package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.ReferencePriceInfo;

import java.io.Serializable;
import java.util.List;

public class GetReferencePriceResult implements Serializable {

    private static final long serialVersionUID = 3444699585667351823L;

    public int status;
    public String msg;
    public List<ReferencePriceInfo> data;

}
