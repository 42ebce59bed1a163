/*
 * A title bar that inflates view_title_bar into itself and exposes the title and two buttons.
 * setTitle and the hide methods return this so calls can be chained, and the getters hand out the
 * views for callers to set text and click listeners.
 */
package com.u6u.merchant.bargain.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;

/**
 * 页面顶部标题栏（view_title_bar）：标题和左右两个按钮
 *
 */
public class TopMenuBar extends RelativeLayout {

	private TextView titleView;
	private Button leftButton;
	private Button rightButton;

	public TopMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// true attaches the inflated layout to this RelativeLayout, so the findViewById calls
		// below search its children.
		LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
		titleView = (TextView) findViewById(R.id.title_text);
		leftButton = (Button) findViewById(R.id.title_btn_left);
		rightButton = (Button) findViewById(R.id.title_btn_right);
	}

	public TopMenuBar setTitle(String title) {
		titleView.setText(title);
		return this;
	}

	public TextView getTitle() {
		return titleView;
	}

	public Button getLeftButton() {
		return leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}

	public TopMenuBar hideLeftButton() {
		leftButton.setVisibility(View.GONE);
		return this;
	}

	public TopMenuBar hideRightButton() {
		rightButton.setVisibility(View.GONE);
		return this;
	}
}
