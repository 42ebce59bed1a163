package com.u6u.merchant.bargain;

/**
 * 主界面标签页的基类：MainActivity 每次显示标签页时调用 refreshPage 刷新页面数据
 *
 */
public abstract class AbstractActivity extends BaseActivity {

	/**
	 * 刷新页面数据
	 * 
	 * @param obj 刷新参数，可为 null
	 */
	protected abstract void refreshPage(Object obj);
}
