package com.u6u.merchant.bargain.domain;

import android.annotation.SuppressLint;

import com.easemob.util.HanziToPinyin;

import java.io.Serializable;

/**
 * 酒店服务设施
 *
 */
public class FacilityInfo implements Serializable {
    private static final long serialVersionUID = -3815396412437702155L;
    /**
     * 设施id
     */
    public String id;
    /**
     * 设施名称
     */
    public String name;
    /**
     * 显示的首字母
     */
    public String sortLetters;

    @SuppressLint("DefaultLocale")
    public String getSortLetters() {
        // As in MemberInfo: the pinyin initial of the name's first character, "#" for anything
        // that is not A to Z.
        if (sortLetters == null) {
            String pinyin = HanziToPinyin.getInstance().get(name.substring(0, 1)).get(0).target;
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortLetters = sortString;
            } else {
                sortLetters = "#";
            }
        }
        return sortLetters;
    }

}
