package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the BadgeView widget: a small red round label over a corner of its target view,
 * showing a count or a word, hidden while it has nothing to show (a count of 0 or no text).
 * setTargetView puts the badge in the target's FrameLayout parent, or wraps the target in a new
 * FrameLayout that takes the target's place and layout params.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		setLayoutParams(params);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		int padding = dp(4);
		setPadding(padding, 0, padding, 0);
		setMinWidth(dp(16));
		setMinHeight(dp(16));
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.rgb(0xE5, 0x39, 0x35));
		background.setCornerRadius(dp(8));
		setBackground(background);
		setVisibility(View.GONE);
	}

	/** Shows count, or hides the badge when count is 0 or less. */
	public void setBadgeCount(int count) {
		// A count below 0 hides the badge here, while the library's BadgeView writes any count out
		// as text.
		setText(count > 0 ? String.valueOf(count) : "");
	}

	/** Where the badge sits on its target, as Gravity flags (e.g. TOP | RIGHT). */
	public void setBadgeGravity(int gravity) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = gravity;
		setLayoutParams(params);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// Empty text hides the badge here and "0" shows, whereas the library's BadgeView by
		// default hides on null or "0".
		setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null) {
			return;
		}
		ViewParent parent = target.getParent();
		if (parent instanceof FrameLayout) {
			((FrameLayout) parent).addView(this);
		} else if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			group.removeView(target);
			FrameLayout frame = new FrameLayout(getContext());
			group.addView(frame, index, targetParams);
			frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			frame.addView(this);
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
