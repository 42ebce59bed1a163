/*
 * Collects a new employee's name, account suffix and phone number, and saves them through
 * HotelHttpTool.saveEmplee when the title bar's save button is tapped. The account prefix comes
 * from the launching intent and is shown with a dot appended in front of the suffix field, but
 * only the suffix is sent. Validation stops at the first empty field. Saving runs on a worker
 * thread under a progress dialog. Its result is handled back on the UI thread: the screen finishes
 * on success and shows a tip otherwise.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

public class AddEmployeeActivity extends BaseActivity
{
    private long lastClickTime = 0;
    
    // 员工姓名、员工帐号、手机号
    private EditText nameView, accountSuffixView, phoneView;
    
    // 员工帐号前缀
    private TextView accountPrefixView;
    
    private String accountPrefix = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        TAG = AddEmployeeActivity.class.getSimpleName();
        
        setContentView(R.layout.activity_add_employee);
        
        // A prefix of "abc" is shown as "abc."; if the extra is missing, getStringExtra gives null
        // and string concatenation turns it into "null.".
        accountPrefix = getIntent().getStringExtra("accountPrefix") + ".";
        
        // 设置标题栏
        initTitleBar();
        
        // 初始化内容
        initContent();
    }
    
    @Override
    protected void initTitleBar()
    {
        TopMenuBar titleBar = (TopMenuBar)findViewById(R.id.top_title_bar);
        titleBar.setTitle("添加员工");
        
        Button backButton = titleBar.getLeftButton();
        Drawable backDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
        backDrawable.setBounds(0, 0, backDrawable.getIntrinsicWidth(), backDrawable.getIntrinsicHeight());
        backButton.setCompoundDrawables(backDrawable, null, null, null);
        backButton.setOnClickListener(this);
        
        titleBar.getRightButton().setText("保存");
        titleBar.getRightButton().setOnClickListener(this);
    }
    
    private void initContent()
    {
        nameView = (EditText)findViewById(R.id.name);
        
        accountPrefixView = (TextView)findViewById(R.id.account_prefix);
        accountPrefixView.setText(accountPrefix);
        accountSuffixView = (EditText)findViewById(R.id.account_suffix);
        
        phoneView = (EditText)findViewById(R.id.phone);
    }
    
    private void saveEmployee()
    {
        // 获取输入内容
        
        final String name = nameView.getText().toString().trim();
        // Each input is trimmed, so a field holding only spaces counts as empty in the checks
        // below.
        final String accountSuffix = accountSuffixView.getText().toString().trim();
        final String phone = phoneView.getText().toString().trim();
        
        // 验证输入内容
        
        if (TextUtils.isEmpty(name))
        {
            // Checks run in the order name, account suffix, phone. Only the first empty field gets
            // a tip, and no request is made until all three are filled.
            showTipMsg("请输入员工姓名");
        }
        else if (TextUtils.isEmpty(accountSuffix))
        {
            showTipMsg("请输入员工帐号");
        }
        else if (TextUtils.isEmpty(phone))
        {
            showTipMsg("请输入手机号");
        }
        else
        {
            // 保存员工信息
            
            if (CommonUtils.isNetworkAvailable(this))
            {
                // The dialog is shown before the worker starts and is dismissed only from the
                // UI-thread callback below.
                final CustomProgressDialog loadingDialog =
                    CustomProgressDialog.show(this, "请稍候...", true, null);
                loadingDialog.show();
                
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The request runs off the main thread because it is a blocking network
                        // call. It sends the name, the phone and only the typed suffix, not the
                        // prefix shown beside it.
                        final CommonResult result =
                            HotelHttpTool.getSingleton().saveEmplee(context, null, name, accountSuffix, "123456", phone);
                        
                        // The dialog and finish() must be handled on the UI thread, so the result
                        // is posted back there.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Skips dismissing the dialog if the activity is already
                                // finishing, so the dialog is not touched while its window is
                                // going away.
                                if (!isFinishing() && loadingDialog.isShowing())
                                {
                                    loadingDialog.dismiss();
                                }
                                
                                // Only status 1 counts as saved. A null result or any other status
                                // keeps the form open with its entries, so the user can try again.
                                if (result != null && result.status == 1)
                                {
                                    finish();
                                }
                                else
                                {
                                    CommonUtils.showTipMsg(context, "保存员工信息失败");
                                }
                            }
                        });
                    }
                }).start();
            }
            else
            {
                // With no network, nothing is sent and the form keeps what was typed.
                CommonUtils.showTipMsg(this, getString(R.string.no_network_tip));
            }
            
        }
    }
    
    @Override
    public void onClick(View view)
    {
        // A second tap within 500 ms is dropped, which keeps a quick double tap on save from
        // starting two requests.
        if (System.currentTimeMillis() - lastClickTime < (500))
        {
            return;
        }
        
        lastClickTime = System.currentTimeMillis();
        
        switch (view.getId())
        {
            case R.id.title_btn_left:
                back();
                
                break;
            
            case R.id.title_btn_right:
                saveEmployee();
                
                break;
            
            default:
                break;
        }
    }
}
