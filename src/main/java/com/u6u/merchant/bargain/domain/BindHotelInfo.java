/*
 * Carries the id and name of the hotel a binding succeeded for, as plain Serializable string
 * fields.
 */
package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

/**
 * 绑定酒店返回数据
 * 
 */
public class BindHotelInfo implements Serializable {
    private static final long serialVersionUID = 2039876544703405775L;

    /**
     * hotelId : 33023736, //酒店ID（绑定成功的酒店）
     */
    public String hotelId;
    /**
     * hotelName:绑定酒店名字
     */
    public String hotelName;
}
