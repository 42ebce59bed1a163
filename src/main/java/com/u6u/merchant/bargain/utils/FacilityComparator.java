/*
 * Orders facilities by sort letter with the same rule as MemberComparator, so "#" entries come
 * after A–Z in both lists.
 */
package com.u6u.merchant.bargain.utils;

import com.u6u.merchant.bargain.domain.FacilityInfo;

import java.util.Comparator;

/**
 * 服务设施列表的排序：按名称拼音首字母 A-Z 排列，"#" 排在最后，与右侧字母索引栏的顺序一致
 */
public class FacilityComparator implements Comparator<FacilityInfo> {

	@Override
	public int compare(FacilityInfo o1, FacilityInfo o2) {
		return MemberComparator.compareSortLetters(o1.getSortLetters(), o2.getSortLetters());
	}
}
