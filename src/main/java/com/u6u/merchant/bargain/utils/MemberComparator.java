/*
 * Orders members by sort letter; compareSortLetters has package access so that FacilityComparator
 * can share the same rule.
 */
package com.u6u.merchant.bargain.utils;

import com.u6u.merchant.bargain.domain.MemberInfo;

import java.util.Comparator;

/**
 * 会员列表的排序：按姓名拼音首字母 A-Z 排列，首字母不是字母的（"#"）排在最后，与右侧字母索引栏的顺序一致
 */
public class MemberComparator implements Comparator<MemberInfo> {

	@Override
	public int compare(MemberInfo o1, MemberInfo o2) {
		return compareSortLetters(o1.getSortLetters(), o2.getSortLetters());
	}

	/**
	 * "#" 排在所有字母之后，字母之间按字母顺序
	 */
	static int compareSortLetters(String s1, String s2) {
		boolean other1 = "#".equals(s1);
		boolean other2 = "#".equals(s2);
		if (other1 || other2) {
			// Two "#" values compare equal, and a single "#" sorts after the other side whatever
			// that side holds.
			return other1 == other2 ? 0 : (other1 ? 1 : -1);
		}
		return s1.compareTo(s2);
	}
}
