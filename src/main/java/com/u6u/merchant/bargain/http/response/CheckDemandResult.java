/*
 * Reply to a check on whether a bid may be placed on a demand, carrying its status, the prompt
 * message and a DemandValidInfo in data.
 */
package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.DemandValidInfo;

import java.io.Serializable;

public class CheckDemandResult implements Serializable {

    private static final long serialVersionUID = 7414872861501563574L;

    public int status;// 1: 返回true,允许出价; -1: 返回false , 显示msg, 不允许出价
    public String msg;// msg: 当返回false时, 会显示该提示.
    public DemandValidInfo data;

}
