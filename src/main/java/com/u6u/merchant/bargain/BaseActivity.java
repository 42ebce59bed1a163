/*
 * Base class for every page: it keeps the activity as context, gives each subclass a TAG to
 * override, and provides shared back handling and tip display. The left title button closes the
 * page through onClick, so a subclass that overrides onClick must handle title_btn_left itself or
 * call super.
 */
package com.u6u.merchant.bargain;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.u6u.merchant.bargain.utils.CommonUtils;

/**
 * 所有页面的基类：上下文、日志标签、标题栏、提示信息、返回
 *
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	protected String TAG = BaseActivity.class.getSimpleName();

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	/**
	 * 初始化标题栏，由子类实现
	 */
	protected void initTitleBar() {
	}

	/**
	 * 显示提示信息
	 */
	protected void showTipMsg(String msg) {
		CommonUtils.showTipMsg(context, msg);
	}

	/**
	 * 返回上一页
	 */
	protected void back() {
		finish();
		// Must come after finish to replace the default closing animation with the slide-out.
		overridePendingTransition(0, R.anim.push_right_out);
	}

	/**
	 * 页面仍然有效（没有结束或销毁），可以操作对话框等
	 */
	protected boolean isValidContext(Context c) {
		// c must be an Activity or the cast throws; isDestroyed needs API 17.
		Activity activity = (Activity) c;
		return !activity.isFinishing() && !activity.isDestroyed();
	}

	/**
	 * 按钮单击事件：左上角按钮返回
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_btn_left) {
			back();
		}
	}
}
