/*
 * Lets the user change the account phone number: they request an SMS code for the typed number,
 * then submit the number and code together. Both actions run as AsyncTasks on the shared thread
 * pool. Each task shows a progress dialog in onPreExecute and closes it through its own
 * onCancelled at the start of onPostExecute. A successful code request starts a 120-second
 * countdown that keeps the code button disabled; the countdown is a runnable reposted on the
 * activity's handler. A successful update writes the new number into the stored login session and
 * closes the screen.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.SessionInfo;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.http.MineHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

/**
 * 修改手机号
 */
public class UpdatePhoneActivity extends BaseActivity {
    
    /**
     * Time of the last accepted click, which onClick uses to drop taps arriving within 500 ms of
     * it.
     */
    private long lastClickTime = 0;
    
    /**
     * Seconds left before the code button is re-enabled; initCodeTimer sets it to 120 and
     * updateTimeRunnable counts it down.
     */
    private int leftTime = 0;
    
    private EditText phoneView;
    private EditText codeView;
    private Button codeButton;
    private Button sureButton;
    
    /**
     * Created on the UI thread while the activity is constructed, so runnables posted here run on
     * that thread and may touch the views; the countdown only uses postDelayed, and the callback
     * consumes no messages.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    
    /**
     * Each run takes one second off leftTime and reposts itself while time remains. For example,
     * after initCodeTimer shows 120秒, later runs show 119秒 down to 1秒. The run that reaches 0
     * re-enables the button with its original label and does not repost.
     */
    private Runnable updateTimeRunnable = new Runnable() {
        
        @Override
        public void run() {
            leftTime--;
            if (leftTime > 0) {
                codeButton.setText(String.valueOf(leftTime) + "秒");
                handler.postDelayed(this, 1000);
            } else {
                codeButton.setEnabled(true);
                codeButton.setText("获取验证码");
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = UpdatePhoneActivity.class.getSimpleName();
        setContentView(R.layout.activity_update_phone);
        
        initTitleBar();
        initContent();
    }
    
    @Override
    protected void initTitleBar() {
        TopMenuBar titleBar = (TopMenuBar) this.findViewById(R.id.top_title_bar);
        titleBar.setTitle("修改手机");
        Button titleLeftButton = titleBar.getLeftButton();
        Drawable icon = getResources().getDrawable(R.drawable.selector_icon_top_back);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        titleLeftButton.setCompoundDrawables(icon, null, null, null);
        titleLeftButton.setOnClickListener(this);
        titleBar.hideRightButton();
    }
    
    private void initContent() {
        phoneView = (EditText) this.findViewById(R.id.phone);
        codeView = (EditText) this.findViewById(R.id.code);
        
        codeButton = (Button) this.findViewById(R.id.code_btn);
        codeButton.setOnClickListener(this);
        sureButton = (Button) this.findViewById(R.id.sure_btn);
        sureButton.setOnClickListener(this);
    }
    
    /**
     * The starting value is shown at once because the first tick only lands a second later;
     * disabling the button stops another code request during the countdown.
     */
    private void initCodeTimer() {
        leftTime = 120;
        codeButton.setEnabled(false);
        codeButton.setText(String.valueOf(leftTime) + "秒");
        handler.postDelayed(updateTimeRunnable, 1000);
    }
    
    @Override
    public void onClick(View v) {
        // Debounce: a second tap within 500 ms, on any of the handled buttons, is ignored.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        
        switch (v.getId()) {
        case R.id.title_btn_left:
            back();
            break;
        case R.id.sure_btn: {
            // Both fields are trimmed, so whitespace-only input counts as empty and is rejected
            // before any request is made.
            String phone = phoneView.getText().toString().trim();
            String code = codeView.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showTipMsg("手机号不能为空");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                showTipMsg("验证码不能为空");
                return;
            }
            UpdatePhoneTask task = new UpdatePhoneTask(phone, code);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            break;
        }
        // Only the phone number is needed to request a code; because the button stays disabled
        // during a countdown, no new request can start then.
        case R.id.code_btn: {
            String phone = phoneView.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showTipMsg("手机号不能为空");
                return;
            }
            ObtainSmsCodeTask task = new ObtainSmsCodeTask(phone);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            break;
        }
        default:
            break;
        }
    }
    
    /**
     * Requests an SMS code for the given number; status 1 counts as sent and starts the countdown,
     * and any other status shows the server's msg.
     */
    class ObtainSmsCodeTask extends AsyncTask<Void, Void, CommonResult> {
        
        private boolean isNetworkAvailable = false;
        
        private CustomProgressDialog dialog = null;
        
        private String phone = null;

        public ObtainSmsCodeTask(String phone) {
            super();
            this.phone = phone;
        }

        /**
         * Also called directly at the start of onPostExecute to close the dialog; nulling the
         * field makes a repeat call do nothing.
         */
        @Override
        protected void onCancelled() {
            if (dialog != null && isValidContext(context) && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            // No dialog is created when the context is no longer valid, which is why onCancelled
            // checks for null before dismissing.
            if (isValidContext(context)) {
                dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
                dialog.setCancelable(true);
            }
        }

        @Override
        protected CommonResult doInBackground(Void... params) {
            CommonResult result = null;
            // The connectivity check runs on the worker thread. When offline, no request is sent
            // and result stays null.
            isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
            if (isNetworkAvailable) {
                result = BaseHttpTool.getSingleton().obtainSmsCode(phone);
            }
            
            return result;
        }

        @Override
        protected void onPostExecute(CommonResult result) {
            onCancelled();
            // A null result is reported with the same no-network tip as being offline, whatever
            // made the call return nothing.
            if (!isNetworkAvailable || result == null) {
                showTipMsg(getString(R.string.no_network_tip));
                return;
            }
            if (result.status == 1) {
                showTipMsg("发送成功");
                initCodeTimer();
            } else {
                showTipMsg(result.msg);
            }
        }
    }
    
    /**
     * Submits the new phone number with its SMS code through MineHttpTool, following the same
     * dialog and result handling as ObtainSmsCodeTask.
     */
    class UpdatePhoneTask extends AsyncTask<Void, Void, CommonResult> {
        
        private boolean isNetworkAvailable = false;
        
        private CustomProgressDialog dialog = null;
        
        private String phone = null;
        
        private String code = null;

        public UpdatePhoneTask(String phone, String code) {
            super();
            this.phone = phone;
            this.code = code;
        }

        @Override
        protected void onCancelled() {
            if (dialog != null && isValidContext(context) && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            if (isValidContext(context)) {
                dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
                dialog.setCancelable(true);
            }
        }

        @Override
        protected CommonResult doInBackground(Void... params) {
            CommonResult result = null;
            // The connectivity check and the request both run on the worker thread; when offline,
            // result stays null.
            isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
            if (isNetworkAvailable) {
                result = MineHttpTool.getSingleton().updatePhone(context, phone, code);
            }
            return result;
        }

        @Override
        protected void onPostExecute(CommonResult result) {
            // Closes the progress dialog before any tip is shown or the activity finishes.
            onCancelled();
            if (!isNetworkAvailable || result == null) {
                showTipMsg(getString(R.string.no_network_tip));
                return;
            }
            if (result.status == 1) {
                // 更新成功
                SessionInfo session = BaseHttpTool.getSingleton().getLoginInfo(context);
                // Keeps the locally stored session in step with the server so later reads of the
                // login info carry the new number; it is saved before finish() closes the screen.
                session.info.tel = phone;
                BaseHttpTool.getSingleton().saveLoginInfo(context, session);
                showTipMsg("修改成功");
                finish();
            } else {
                showTipMsg(result.msg);
            }
        }
    }
}
