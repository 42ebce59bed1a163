/*
 * Reply carrying a status code, a message and a list of MessageInfo entries.
 */
package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.MessageInfo;

import java.io.Serializable;
import java.util.List;

public class GetMsgResult implements Serializable {

    private static final long serialVersionUID = 7414872861501563574L;

    public int status;
    public String msg;
    public List<MessageInfo> data;

}
