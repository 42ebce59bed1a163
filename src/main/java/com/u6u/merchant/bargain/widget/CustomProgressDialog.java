/*
 * A loading dialog in the progress_dialog style. show() creates it, sets the message and the
 * cancel behaviour, shows it and starts the spinning animation. It then returns the dialog so the
 * caller can dismiss it later.
 */
package com.u6u.merchant.bargain.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;

/**
 * 加载中对话框（view_progress_dialog）：转动的图标和提示文字
 *
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.progress_dialog);
		setContentView(R.layout.view_progress_dialog);
	}

	/**
	 * 创建并显示加载对话框
	 */
	public static CustomProgressDialog show(Context context, String message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// Each call creates a separate dialog, so two calls leave two dialogs showing until each
		// is dismissed.
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		((TextView) dialog.findViewById(R.id.content_view_text)).setText(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		ImageView loading = (ImageView) dialog.findViewById(R.id.loading);
		loading.startAnimation(AnimationUtils.loadAnimation(context, R.anim.common_loading));
		return dialog;
	}
}
