/*
 * Wraps an AlertDialog whose window content is replaced by a custom layout holding a title, a
 * message and either a two-button or a one-button bar. The constructor creates and shows the
 * dialog at once, so every setter called afterwards changes views already on screen. Text can be
 * passed as string resources, resolved through the activity, or as plain strings. Buttons only run
 * the caller's listeners, and closing happens through dismiss(). Dismissal is reported to whatever
 * listener setOnDismissListener last stored.
 */
package com.u6u.merchant.bargain.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.utils.DisplayUtils;

/**
 * 自定义alertDialog
 *
 */
public class CustomAlertDialog {
	
	private Activity context;
	private AlertDialog ad;
	
	private TextView titleView;
	private TextView messageView;
	
	private LinearLayout twoButtonLinearLayout;
	private TextView positiveButtonView;
	private TextView negativeButtonView;
	
	private LinearLayout oneButtonLinearLayout;
	private TextView okButtonView;
	
	
	/**
	 * Kept in its own field so that a listener set after construction is still reached through the
	 * forwarding listener installed in the constructor. While it is null, dismissal is not
	 * reported.
	 */
	private DialogInterface.OnDismissListener onDismissListener = null;
	
	@SuppressWarnings("deprecation")
	public CustomAlertDialog(Activity context) {
		this.context = context;
		this.ad = new AlertDialog.Builder(context).create();
		// show() comes before setContentView because an AlertDialog builds its own content when
		// first shown, and that content would otherwise replace the custom layout.
		this.ad.show();
		this.ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
				if (CustomAlertDialog.this.onDismissListener != null) {
					CustomAlertDialog.this.onDismissListener.onDismiss(dialog);
				}
			}
		});
		
		Window window = this.ad.getWindow();
		window.setContentView(R.layout.view_custom_alert_dialog);
		
		WindowManager.LayoutParams wl = window.getAttributes();
		// The dialog is 80% of the screen width, so a 1080 px wide screen gives 864 px.
		wl.width = (int)(DisplayUtils.getScreenWidth(context) * 0.8);
		window.setAttributes(wl);
		
		LinearLayout rootLayout = (LinearLayout)window.findViewById(R.id.root_layout);
		
		// The root layout is at least 60% as tall as the dialog is wide, so an 864 px wide dialog
		// gets a minimum height of 518 px.
		rootLayout.setMinimumHeight((int)(wl.width * 0.6));
		
		this.titleView = (TextView)window.findViewById(R.id.alert_dialog_title);
		this.messageView = (TextView)window.findViewById(R.id.alert_dialog_content);
		
		this.twoButtonLinearLayout = (LinearLayout)window.findViewById(R.id.alert_dialog_two_button_layout);
		this.positiveButtonView = (TextView)window.findViewById(R.id.alert_confirm_button);
		this.negativeButtonView = (TextView)window.findViewById(R.id.alert_cancel_button);
		
		this.oneButtonLinearLayout = (LinearLayout)window.findViewById(R.id.alert_dialog_one_button_layout);
		this.okButtonView = (TextView)window.findViewById(R.id.alert_ok_button);
	}
	
	
	public void setCancelable(boolean cancelable) {
		this.ad.setCancelable(cancelable);
	}
	
	
	public void setTitle(int titleId) {
		this.titleView.setText(this.context.getString(titleId));
	}
	
	
	public void setTitle(String str) {
		this.titleView.setText(str);
	}
	
	
	public void setMessage(int messageId) {
		this.messageView.setText(this.context.getString(messageId));
	}
	
	
	public void setMessage(String str) {
		this.messageView.setText(str);
	}
	
	
	/**
	 * Shows the two-button bar and hides the single button. The resource ids are turned into text
	 * through the activity.
	 */
	public void setButton(
			int positiveButtonId, View.OnClickListener positiveButtonListener,
			int negativeButtonId, View.OnClickListener negativeButtonListener) {
		
		this.twoButtonLinearLayout.setVisibility(View.VISIBLE);
		this.oneButtonLinearLayout.setVisibility(View.GONE);
		
		this.positiveButtonView.setText(this.context.getString(positiveButtonId));
		this.positiveButtonView.setOnClickListener(positiveButtonListener);
		
		this.negativeButtonView.setText(this.context.getString(negativeButtonId));
		this.negativeButtonView.setOnClickListener(negativeButtonListener);
	}
	
	
	public void setButton(
			String positiveButtonStr, View.OnClickListener positiveButtonListener,
			String negativeButtonStr, View.OnClickListener negativeButtonListener) {
		
		this.twoButtonLinearLayout.setVisibility(View.VISIBLE);
		this.oneButtonLinearLayout.setVisibility(View.GONE);
		
		this.positiveButtonView.setText(positiveButtonStr);
		this.positiveButtonView.setOnClickListener(positiveButtonListener);
		
		this.negativeButtonView.setText(negativeButtonStr);
		this.negativeButtonView.setOnClickListener(negativeButtonListener);
	}
	
	
	/**
	 * Shows the single OK button and hides the two-button bar, so whichever setButton call runs
	 * last decides which bar is visible.
	 */
	public void setButton(int okButtonId, View.OnClickListener listener) {
		this.twoButtonLinearLayout.setVisibility(View.GONE);
		this.oneButtonLinearLayout.setVisibility(View.VISIBLE);
		
		this.okButtonView.setText(this.context.getString(okButtonId));
		this.okButtonView.setOnClickListener(listener);
	}
	
	
	public void setButton(String okButtonStr, View.OnClickListener listener) {
		this.twoButtonLinearLayout.setVisibility(View.GONE);
		this.oneButtonLinearLayout.setVisibility(View.VISIBLE);
		
		this.okButtonView.setText(okButtonStr);
		this.okButtonView.setOnClickListener(listener);
	}
	
	
	public void dismiss() {
		this.ad.dismiss();
	}
	
	
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

}
