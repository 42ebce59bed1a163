/*
 * Holds the name and phone of the yellow-V contact; UserInfo, DemandInfo and UserPriceInfo each
 * embed one.
 */
package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

/**
 * 所有列表的黄V对象
 * 
 */
public class VipInfo implements Serializable {
    private static final long serialVersionUID = 5918479960653323021L;
    /**
     * 姓名
     */
    public String memberName;
    /**
     * 电话号
     */
    public String tel;
}
