/*
 * Screen where the user enters a cloud account and password to bind the device. The fields and the
 * bind button are driven by separate listener classes that each hold this activity. The bind
 * request runs on the cached thread pool while a loading dialog shows, and its outcome arrives
 * through showBindSuccess or showBindWarning, which post to the UI thread. fromPlugin comes from
 * the intent and is forwarded to the reset-password screen. Back sets result code 0 and finishes.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseSectionActivity;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

public class CloudAccountManageBindDeviceActivity extends BaseSectionActivity {

    ClearEditText accountInput, passwordInput;

    private Button bindButton;
    TextView accountWarning;

    /**
     * Defaults to 0 when the launching intent has no "fromplugin" extra.
     */
    int fromPlugin = 0;

    public static int minPasswordLength = 6;

    public void jumpResetPassword(View v) {
        Intent intent = new Intent(CloudAccountManageBindDeviceActivity.this, CloudAccountManageResetAccountActivity.class);
        // Uses the same "fromplugin" key that the reset screen reads in its initArgs, so the value
        // carries through.
        intent.putExtra("fromplugin", fromPlugin);
        startActivity(intent);
    }

    @Override
    protected void initLayout() {
        inflateContent(R.layout.activity_cloud_account_manage_bind_device);
    }

    @Override
    protected void initViews(View mRootView) {
        accountInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_bind_device_account);
        passwordInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_bind_device_password);
        accountWarning = (TextView) findViewById(R.id.tv_cloud_account_manager_bind_device_account_warning);
        bindButton = (Button) findViewById(R.id.btn_cloud_account_manager_bind_device_account_bind);
    }

    @Override
    protected void setupViews() {
        setTitle(R.string.cloud_account_manage_bind_device_title);
        showBackButton();
        hideRightButton();
        // Set here, after the base class has set up its views, so a touch outside the fields
        // hides the keyboard but leaves the focus in place.
        focusOnTouch = false;
        // setFilters replaces the field's whole filter array, so the 64-character length limit is
        // the only input filter on the account field.
        accountInput.setFilters(new InputFilter[] { CommonUtils.lengthInputFilter(64) });
    }

    @Override
    protected void initArgs() {
        // The base class handles its arguments first, then this screen reads its own extra.
        super.initArgs();
        fromPlugin = getIntent().getIntExtra("fromplugin", 0);
    }

    @Override
    protected void initListeners() {
        getBackButton().setOnClickListener(new BindDeviceBackListener(this));

        accountInput.setFocusChanger(new BindAccountFocusChanger(this));
        accountInput.setTextChanger(new BindAccountTextChanger(this));

        // The password field switches to password mode before its focus listener is attached.
        passwordInput.setPasswordMode();
        passwordInput.setFocusChanger(new BindPasswordFocusChanger(this));

        bindButton.setOnClickListener(new BindButtonClickListener(this));
    }

    final void requestBindDevice() {
        // A null message shows the loading dialog without text.
        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(activity, null);
        SingleInstanceDialog mLoadingController = ViewUtils.createTwoButtonDialog(activity);
        BindDeviceRunnable mCloudAccountRunnable = new BindDeviceRunnable(this, loadingDialog, mLoadingController);
        mLoadingController.setConfirmAction(mCloudAccountRunnable);
        CachedThreadPool.getExecutor().execute(mCloudAccountRunnable);
    }

    final void showBindSuccess() {
        runOnUiThread(new BindSuccessRunnable(this));
    }

    final void showBindWarning() {
        runOnUiThread(new BindWarningRunnable(this));
    }

    @Override
    public void onBackPressed() {
        // Result 0 with no data intent. The account screen requires data != null, so leaving this
        // way does not refresh it.
        setResult(0);
        finish();
    }
}
