/*
 * Carries a status flag and a message string that answer whether a quote can be made for a demand;
 * the message gives the reason text.
 */
package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

/**
 * 需要广播
 * 
 */
public class DemandValidInfo implements Serializable {
    private static final long serialVersionUID = -8443219864718389211L;
    /**
     * 1可报 0不可 用表"status":"1","msg":"您酒店信息未审核，不能报价！"
     * "status":"0","msg":"您已报价过了！"
     * "status":"0","msg":"该需求不在有效期内,无法报价！"
     */
    public String status;
    public String msg;
}
