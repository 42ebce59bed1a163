package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

/**
 * 订单联系人
 * "contact": {
 * "name": "douya",			//联系人
 * "contactTel": "25111"		//联系电话
 * }
 */
public class ContactInfo implements Serializable {
    private static final long serialVersionUID = 2166392383735113208L;
    public String name;
    public String contactTel;
}
