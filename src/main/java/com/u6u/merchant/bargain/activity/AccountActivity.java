/*
 * Shows the account balance from the CashInfo passed in under the intent extra "cashInfo",
 * formatted as currency with exactly two decimals. Tapping the record entry opens
 * DrawRecordActivity and hands it the same CashInfo. onCreate must read the extra before
 * initContent runs, because initContent formats cashInfo.leftMoney. The back button and the record
 * entry both report to onClick, which ignores any click that comes within 500 ms of the last one
 * it accepted.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.CashInfo;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.text.NumberFormat;

public class AccountActivity extends BaseActivity
{
    /**
     * Time in ms of the last accepted click; it starts at 0, so the first click always gets
     * through.
     */
    private long lastClickTime = 0;
    
    private CashInfo cashInfo = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        TAG = AccountActivity.class.getSimpleName();
        
        setContentView(R.layout.activity_account);
        
        // The launching intent must carry this extra: if it is absent, cashInfo stays null and
        // initContent throws a NullPointerException on cashInfo.leftMoney.
        cashInfo = (CashInfo)getIntent().getSerializableExtra("cashInfo");
        
        // 设置标题栏
        initTitleBar();
        
        // 初始化内容
        initContent();
    }
    
    @Override
    protected void initTitleBar()
    {
        TopMenuBar titleBar = (TopMenuBar)findViewById(R.id.top_title_bar);
        titleBar.setTitle("账户余额");
        
        Button backButton = titleBar.getLeftButton();
        Drawable backDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
        backDrawable.setBounds(0, 0, backDrawable.getIntrinsicWidth(), backDrawable.getIntrinsicHeight());
        backButton.setCompoundDrawables(backDrawable, null, null, null);
        backButton.setOnClickListener(this);
        titleBar.hideRightButton();
    }
    
    /**
     * 初始化内容
     * 
     */
    private void initContent()
    {
        // 设置我的余额
        TextView balanceView = (TextView)findViewById(R.id.balance);
        // Fixing both the minimum and maximum fraction digits at 2 makes 12.5 show as 12.50 and 3
        // show as 3.00, after the default locale's currency symbol.
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        String balance = numberFormat.format(Double.valueOf(cashInfo.leftMoney));
        balanceView.setText(balance);
        
        // 添加点击事件
        findViewById(R.id.draw_record).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view)
    {
        // Debounce: a second tap 300 ms after an accepted one is dropped, and because the drop
        // returns before the update, it does not restart the 500 ms window.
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
            
            case R.id.draw_record:
                Intent drawRecordActivityIntent = new Intent(context, DrawRecordActivity.class);
                Bundle bundle = new Bundle();
                // The CashInfo goes on under the same "cashInfo" key this screen was started with.
                bundle.putSerializable("cashInfo", cashInfo);
                drawRecordActivityIntent.putExtras(bundle);
                startActivity(drawRecordActivityIntent);
                
                break;
            
            default:
                break;
        }
    }
}
