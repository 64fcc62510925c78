/*
 * Lets the user set the router's admin password and then move on to a further setup screen. Two
 * PasswordEditText fields are watched by PasswordTextWatcher and ConfirmPasswordTextWatcher, both
 * given this activity, and the confirm field starts read-only. The button calls submitPassword,
 * which shows a progress dialog the user cannot cancel and sends the password with a
 * strength-derived value to RouterApi.setAdminPassword, with the result going to
 * PasswordSubmitCallback. Back leads to the welcome screen, and each resume shows a login error
 * dialog when MainApplication.isAllowed refuses the stored access token.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.api.RouterApi;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.PasswordEditText;

public class SettingAdminPasswordActivity extends Activity implements
        View.OnClickListener {
    /**
     * 密码
     */
    PasswordEditText passwordInput;
    /**
     * 确认密码
     */
    PasswordEditText confirmInput;
    /**
     * 遮罩层
     */
    View coverView;
    /**
     * 提交按钮
     */
    Button confirmButton;
    /**
     * 提示文字：前部
     */
    TextView errorBeginText;
    /**
     * 错误提示 图标
     */
    ImageView errorImage;
    /**
     * 提示文字：后部
     */
    TextView errorEndText;
    /**
     * 提示文字：容器
     */
    View errorLayout;

    /**
     * 最小长度
     */
    private int minLength;
    /**
     * 最大长度
     */
    int maxLength;
    /**
     * 密码
     */
    private String password;
    /**
     * 进度条
     */
    ProcessDialog loadingDialog = null;
    /**
     * 密码设置类型
     */
    private int passwordType;

    /**
     * Checked by showLoginErrorDialog so no error dialog is posted while one is already showing,
     * and dismissed in onDestroy.
     */
    WarningDialog alertDialog;

    /**
     * 提示对话框
     */
    WarningDialog confirmDialog;

    Handler handler = new PasswordHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_admin_password);
        Intent intent = getIntent();
        passwordType = intent.getIntExtra("extra_type",
                2);
        coverView = findViewById(R.id.setting_admin_cover);
        coverView.setOnClickListener(new CoverClickListener(this));
        findViewById(R.id.setting_admin_back).setOnClickListener(
                new BackClickListener(this));
        passwordInput = (PasswordEditText) findViewById(R.id.admin_password);
        confirmInput = (PasswordEditText) findViewById(R.id.admin_confirm_password);
        passwordInput.addTextWatcher(new PasswordTextWatcher(this));
        confirmInput.setEditable(false);
        confirmInput
                .addTextWatcher(new ConfirmPasswordTextWatcher(this));
        minLength = getResources().getInteger(R.integer.admin_password_min_len);
        maxLength = getResources().getInteger(R.integer.admin_password_max_len);
        confirmButton = (Button) findViewById(R.id.admin_password_confirm_btn);
        confirmButton.setOnClickListener(this);
        errorBeginText = (TextView) findViewById(R.id.setting_passwd_err_commet_begin);
        errorLayout = findViewById(R.id.setting_passwd_err_commet_layout);
        //提示语后面部分
        errorEndText = (TextView) findViewById(R.id.setting_passwd_err_commet_end);
        errorImage = (ImageView) findViewById(R.id.setting_passwd_err_commet_img);

    }

    /**
     * 点击输入框外部时收起键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, so a touch that starts inside the field and moves outside
        // keeps the keyboard open.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final View editor = getCurrentFocus();
            final InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Service.INPUT_METHOD_SERVICE);
            if (ViewUtils.isTouchOutside(editor, event)) {
                ViewUtils.hideKeyboard(editor.getWindowToken(), imm);
            }
        }
        // The event is always passed on to super, so hiding the keyboard does not swallow the
        // touch.
        return super.dispatchTouchEvent(event);

    }

    @Override
    public void onBackPressed() {
        // Back does not just finish this screen; it opens the welcome page with CLEAR_TOP, which
        // removes any activities above an existing welcome instance.
        openWelcomePage();
    }

    /**
     * 提交密码
     */
    @Override
    public void onClick(View v) {
        submitPassword();

    }

    /**
     * 对话框未显示时在UI线程中显示
     */
    private void showLoginErrorDialog() {
        // Nothing is posted while an error dialog is already showing.
        if (null == alertDialog || !alertDialog.isShowing()) {
            runOnUiThread(new LoginErrorUiUpdater(this));
        }
    }

    final void updateErrorUi() {
        runOnUiThread(new PasswordUiUpdater(this));
    }

    /**
     * 提交密码修改
     */
    final void submitPassword() {
        // The dialog is created once and reused, and setCancelable(false) stops the back key from
        // dismissing it while the request is pending.
        if (loadingDialog == null) {
            loadingDialog = ProcessDialog.create(SettingAdminPasswordActivity.this);
            loadingDialog.setCancelable(false);
        }

        loadingDialog.show();
        // The text is kept in the password field as well as sent.
        password = passwordInput.getText().toString();
        // The medium length passed here is the literal 10, not maxLength. The value sent is one more
        // than the passwordStrength level; for example, LEVEL_MEDIUM (1) sends 2.
        int pwdSize = CommonUtils.passwordStrength(password, getResources().getInteger(R.integer.admin_password_min_len), 10);

        int lenTmp = pwdSize + 1;
        RouterApi.setAdminPassword(null, false, null, password, lenTmp, new PasswordSubmitCallback(this));
    }

    /**
     * 跳转到登录界面
     */

    final void openLoginPage() {
        Intent intent = new Intent(SettingAdminPasswordActivity.this, LoginRouterAdminAccountActivity.class);
        // The router MAC falls back to an empty string when none is saved.
        intent.putExtra("extra_login_type", 2);
        intent.putExtra("extra_router_mac", PreferenceHelper.getRouterMac(""));
        startActivity(intent);
    }


    /**
     * 获取路由器信息
     */
    final void fetchRouterInfo() {
        // retry is true here, unlike the password request in submitPassword, which passes false.
        boolean retry = true;
        FirmwareApi.getRouterInfo(this, retry, null, new RouterInfoCallback(this));
    }

    /**
     * 跳转到欢迎界面
     */
    private void openWelcomePage() {
        Intent intent = new Intent(SettingAdminPasswordActivity.this, WelcomeTPLINKActivity.class);
        intent.putExtra("extra_login_type", 10);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    public void openWanMode() {
        startActivity(new Intent(SettingAdminPasswordActivity.this,
                SettingWanModeActivity.class));
        // finish removes this screen, so pressing back on the next screen does not return here;
        // openWireless does the same.
        finish();
    }

    public void openWireless() {
        startActivity(new Intent(SettingAdminPasswordActivity.this,
                SettingWirelessActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any dialog still showing is dismissed so that no dialog window outlives the activity.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the stored access token is checked again each time the user
        // returns from another screen.
        if (!MainApplication.isAllowed(PreferenceHelper.getRouterAccessToken())) {
            showLoginErrorDialog();
        }
    }

}
