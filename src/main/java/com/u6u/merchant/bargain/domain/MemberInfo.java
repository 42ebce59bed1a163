/*
 * Contact record whose getSortLetters works out an index letter from the first character of
 * memberName using HanziToPinyin. It caches the result in sortLetters, so later calls skip the
 * conversion. A value stored through setSortLetters is returned as it is.
 */
package com.u6u.merchant.bargain.domain;

import android.annotation.SuppressLint;

import com.easemob.util.HanziToPinyin;

import java.io.Serializable;

/**
 * 联系人对象信息
 *         
 */
public class MemberInfo implements Serializable {
    private static final long serialVersionUID = 8079895605784387485L;
    /**
   * 字段id
   */
    public String memberId;
    /**
     * 电话
     */
    public String tel;
    /**
     * 字段昵称
     */
    public String memberName;
    /**
     * login
     */
    public String memberLogin;
    /**
     * face
     */
    public String face;
    /**
     * 显示的首字母
     */
    public String sortLetters;

    /**
     * The lint suppression covers the toUpperCase calls, which use the default locale.
     */
    @SuppressLint("DefaultLocale")
    public String getSortLetters() {
        if (sortLetters == null) {
            // memberName must be non-null and non-empty, or substring throws; only the first
            // pinyin token's first character is used.
            String pinyin = HanziToPinyin.getInstance().get(memberName.substring(0, 1)).get(0).target;
            String sortString = pinyin.substring(0, 1).toUpperCase(); // 正则表达式，判断首字母是否是英文字母
            // Only a single Latin letter A–Z is kept; any other leading character puts the member
            // under "#".
            if (sortString.matches("[A-Z]")) {
                sortLetters = sortString.toUpperCase();
            } else {
                sortLetters = "#";
            }

        }
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

}
