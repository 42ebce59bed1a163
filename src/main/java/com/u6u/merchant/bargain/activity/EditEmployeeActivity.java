/*
 * Edits or removes one employee, passed in as the "empleeExtraInfo" intent extra. initContent
 * fills name and phone, and splits the login into a fixed prefix and an editable suffix. The right
 * title button opens a bottom popup whose save, delete and cancel buttons all report to onClick.
 * Save checks the fields, then calls saveEmplee on a worker thread. Delete calls leaveEmplee the
 * same way. Either one finishes the activity when the server answers with status 1.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.EmpleeInfo;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.BottomPopupWindow;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

public class EditEmployeeActivity extends BaseActivity {

    private long lastClickTime = 0;

    /**
     * Set in onCreate and used only to inflate the popup view.
     */
    private LayoutInflater inflater = null;
    /**
     * Null until showMorePopMenu runs. The cancel, save and delete clicks come only from the
     * popup's buttons, so it is set by the time those cases run.
     */
    private BottomPopupWindow dialog = null;

    /**标题栏*/
    private TopMenuBar titleBar = null;

    /**员工信息*/
    private EmpleeInfo.EmpleeExtraInfo empleeExtraInfo = null;

    /**
     * 员工姓名
     */
    private EditText nameView;

    /**
     * 员工帐号前缀
     */
    private TextView accountPrefixView;

    /**
     * 员工登陆帐号
     */
    private TextView accountSuffixView;

    /**
     * 手机号
     */
    private EditText phoneView;

    /**员工登陆密码*/
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = EditEmployeeActivity.class.getSimpleName();
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.activity_edit_employee);

        // 获取活动之间传递过来的参数
        empleeExtraInfo = (EmpleeInfo.EmpleeExtraInfo) getIntent().getSerializableExtra("empleeExtraInfo");

        initTitleBar();
        initContent();
    }

    /**
     * 初始化标题栏
     */
    @Override
    protected void initTitleBar() {

        titleBar = (TopMenuBar) findViewById(R.id.top_title_bar);
        titleBar.setTitle("编辑员工");
        Button leftButton = titleBar.getLeftButton();
        Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // 画在左边
        leftButton.setCompoundDrawables(drawable, null, null, null);
        leftButton.setOnClickListener(this);

        Button rightButton = titleBar.getRightButton();
        Drawable moreDrawable = getResources().getDrawable(R.drawable.selector_icon_top_more);
        // 这一步必须要做,否则不会显示.
        moreDrawable.setBounds(0, 0, moreDrawable.getIntrinsicWidth(), moreDrawable.getIntrinsicHeight());
        // 画在右边
        rightButton.setCompoundDrawables(null, null, moreDrawable, null);
        rightButton.setOnClickListener(this);
    }

    /**
     * 初始化内容
     */
    private void initContent() {

        nameView = (EditText) findViewById(R.id.name);

        nameView.setText(empleeExtraInfo.name);
        nameView.setSelection(empleeExtraInfo.name.length());

        accountPrefixView = (TextView) findViewById(R.id.account_prefix);
        // The login is split at its first '.', and the prefix keeps the dot. "abc.tom" gives
        // prefix "abc." and suffix "tom". With no dot, indexOf returns -1, so the prefix is "" and
        // the suffix is the whole login.
        accountPrefixView.setText(empleeExtraInfo.login.substring(0, empleeExtraInfo.login.indexOf(".")+1));

        accountSuffixView = (TextView) findViewById(R.id.account_suffix);
        accountSuffixView.setText(empleeExtraInfo.login.substring(empleeExtraInfo.login.indexOf(".")+1));

        phoneView = (EditText) findViewById(R.id.phone);
        phoneView.setText(empleeExtraInfo.tel);

        // The password box starts empty and is not required, so saving can send an empty password.
        passwordView = (EditText) findViewById(R.id.password);
    }

    /**
     * 展示右上角更多操作的弹出层
     */
    private void showMorePopMenu() {

        // A fresh popup is built on each tap, and its buttons share this activity's click handler.
        View popView = inflater.inflate(R.layout.view_edit_employee, null);
        popView.findViewById(R.id.save).setOnClickListener(this);
        popView.findViewById(R.id.delete).setOnClickListener(this);
        popView.findViewById(R.id.cancel).setOnClickListener(this);
        dialog = new BottomPopupWindow(context, popView);
        // Anchored to the title bar and drawn at the bottom centre of the screen.
        dialog.showAtLocation(titleBar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 保存员工信息
     */
    private void saveEmployee() {

        final String name = nameView.getText().toString().trim();
        final String accountSuffix = accountSuffixView.getText().toString().trim();

        final String phone = phoneView.getText().toString().trim();
        final String password = passwordView.getText().toString().trim();

        // Name, account suffix and phone must be non-blank after trimming; the first one that
        // fails shows a tip and stops the save.
        if (TextUtils.isEmpty(name)) {
            showTipMsg("请输入员工姓名");
            return;
        }

        if (TextUtils.isEmpty(accountSuffix)) {
            showTipMsg("请输入员工帐号");
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            showTipMsg("请输入手机号");
            return;
        }

        if (CommonUtils.isNetworkAvailable(this)) {

            final CustomProgressDialog loadingDialog = CustomProgressDialog.show(this, "请稍候...", true, null);
            loadingDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only the suffix part of the login is sent, not the prefix shown before it.
                    final CommonResult result = HotelHttpTool.getSingleton().saveEmplee(context, empleeExtraInfo.id, name, accountSuffix, password, phone);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissed only while the activity is not finishing, since the reply
                            // may come after the screen has closed.
                            if (!isFinishing() && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            if (result == null || result.status != 1) {
                                CommonUtils.showTipMsg(context, "保存员工信息失败");
                            } else {
                                // On success the screen closes with finish() instead of back().
                                finish();
                            }
                        }
                    });
                }
            }).start();

        } else {
            CommonUtils.showTipMsg(this, getString(R.string.no_network_tip));
        }
    }

    /**
     * 按钮单击事件的处理回调
     */
    @Override
    public void onClick(View v) {
        // The 500 ms guard also covers the popup buttons, so a tap on save or delete right after
        // opening the menu is ignored.
        if ((System.currentTimeMillis() - lastClickTime) < 500L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            // 左上角
            case R.id.title_btn_left:
                back();
                break;
            // 右上角
            case R.id.title_btn_right:
                showMorePopMenu();
                break;
            case R.id.cancel:
                // The popup is closed before each action so it does not stay above the progress
                // dialog.
                if (isValidContext(context) && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case R.id.save:
                if (isValidContext(context) && dialog.isShowing()) {
                    dialog.dismiss();
                }
                saveEmployee();
                break;
            case R.id.delete:
                if (isValidContext(context) && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (CommonUtils.isNetworkAvailable(this)) {

                    final CustomProgressDialog loadingDialog = CustomProgressDialog.show(this, "请稍候...", true, null);
                    loadingDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the same thread and UI-callback pattern as saveEmployee. Any
                            // null result or status other than 1 shows "操作失败" and keeps the screen
                            // open.
                            final CommonResult result = HotelHttpTool.getSingleton().leaveEmplee(context, empleeExtraInfo.id, "0");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing() && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    if (result == null || result.status != 1) {
                                        CommonUtils.showTipMsg(context, "操作失败");
                                    } else {
                                        finish();
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    // Without a network no request is made and only the tip is shown.
                    CommonUtils.showTipMsg(this, getString(R.string.no_network_tip));
                }
                break;

            default:
                break;
        }
    }
}
