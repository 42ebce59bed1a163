/*
 * Carries a title, a demand id and a type flag marking the entry as filtering (1) or demand
 * publishing (2).
 */
package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

/**
 * 发布刷选页面
 * 
 */
public class PulishInfo implements Serializable {
    private static final long serialVersionUID = -6612625584724325056L;
    /**
     * 获取的黄页内容
     */
    public String title;
    /**
     * 需求id
     */
    public String demandId;
    /**
     * 使用标示，标示是刷选还是需求发布[刷选1 发布2]
     */
    public String type;
}
