package com.u6u.merchant.bargain.domain;

import java.io.Serializable;
import java.util.List;

/**
 * Certification data from the "auth" object. Every field is a string, including the status and
 * comType codes, so compare them as text.
 */
public class AuthInfo implements Serializable {

    private static final long serialVersionUID = 4557243356372782586L;

    /**
     *      * JSON返回对象属性 auth
     *        "auth": {
     *       "status": "2",//认证状态[默认0]（0 未认证不显示、1未通过、2已通过、3未认证显示）[认证不通过的，重新认证]
     *           "comName": "",//公司名字
     *       "comType": "1",//公司类型[默认0]（1：旅行社；2：宾馆 ；4 平台）
     *      "comTel": "",//联系电话
     *       "comUserName": ""//联系人
     *       "comFiles": ["aaaaa","bbbbb"]//营业执照
     *    },
     */
    public String status;
    public String comName;
    public String comType;
    public String comTel;
    public String comUserName;
    public List<String> comFiles;
}
