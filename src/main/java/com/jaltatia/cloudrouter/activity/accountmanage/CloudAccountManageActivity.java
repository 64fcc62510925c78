/*
 * Manages the cloud account tied to this device. It reads a username from the launching intent,
 * copies it into a static field, and switches between the logged-in and not-logged-in layouts
 * through refreshViews. Layout buttons open the bind, register, reset and modify-password screens.
 * The bind screen sends a new username back through onActivityResult with request code 0. The
 * unbind and account-info requests run their Runnable on the shared cached thread pool, and the
 * same Runnable is also set as a two-button dialog's confirm action. View changes that start on
 * worker threads are posted back with runOnUiThread.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseSectionActivity;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

public class CloudAccountManageActivity extends BaseSectionActivity {

    /**
     * Static copy of username, written in initArgs and after a successful bind. Because it is
     * static, every instance shares it and it outlives this activity. It holds null until a
     * username arrives, and also when the intent has no "username" extra.
     */
    public static String cloudUsername = null;

    /**
     * The callback gets this activity at field initialisation, so the handler exists before any
     * lifecycle hook runs.
     */
    Handler handler = new Handler(new CloudAccountManageHandlerCallback(this));

    /**
     * Cleared by dismissLoadingDialog. The local of the same name in requestUnbindDevice hides
     * this field, so the dialog shown there goes to UnbindDeviceRunnable and is not stored here.
     */
    ProcessDialog loadingDialog;

    LinearLayout noLoginLayout, loginLayout;

    String username;

    /**
     * Jump to bind device
     * @param v Button
     */
    public void bindCloudAccount(View v) {
        // Request code 0 must match the requestCode check in onActivityResult, or the bound
        // username is never picked up.
        startActivityForResult(new Intent(CloudAccountManageActivity.this,
                CloudAccountManageBindDeviceActivity.class), 0);
    }

    @Override
    protected void initLayout() {
        inflateContent(R.layout.activity_cloud_account_manage);
    }

    @Override
    protected void initViews(View mRootView) {
        noLoginLayout = (LinearLayout) findViewById(R.id.layout_cloud_account_manage_no_login);
        loginLayout = (LinearLayout) findViewById(R.id.layout_cloud_account_manage_login);
    }

    @Override
    protected void setupViews() {
        setTitleText(CommonUtils.getStringSafe(R.string.cloud_account_manage_activity_title));
        showBackButton();
        hideRightButton();
        // refreshViews posts the layout choice to the UI thread instead of changing views
        // directly.
        refreshViews();
    }

    @Override
    protected void initArgs() {
        // getStringExtra returns null when the extra is absent, so both username and cloudUsername
        // can be null from here.
        username = getIntent().getStringExtra("username");
        cloudUsername = username;
    }

    @Override
    protected void initListeners() {
        getBackButton().setOnClickListener(new CloudAccountManageBackListener(this));
    }

    /**
     * Jump to modify cloud password
     * @param v Button
     */
    public void modifyCloudAccountPassword(View v) {
        Intent intent = new Intent(CloudAccountManageActivity.this, CloudAccountModifyPasswordActivity.class);
        intent.putExtra("username", username);
        // The modify screen reads this into its backType field; when the extra is missing it falls
        // back to 0.
        intent.putExtra("backType", 1);
        startActivity(intent);
    }

    /**
     * onActivityResult, get results from activities
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity result coming from bind device activity
        if(requestCode == 0 && resultCode == 0 && data != null) {
            // Runs only when both codes are 0 and data is non-null. The bind screen's back
            // handling calls setResult(0) with no data, so backing out gives data == null and
            // leaves the username unchanged.
            username = data.getStringExtra("username");
            cloudUsername = username;

            refreshViews();
        }
    }

    /**
     * Jump to register cloud account
     * @param v Button
     */
    public void registerCloudAccount(View v) {
        startActivity(new Intent(CloudAccountManageActivity.this, CloudAccountManageRegisteAccountActivity.class));
    }

    /**
     * Jump to reset cloud account password
     * @param v Button
     */
    public void resetCloudAccountPassword(View v) {
        startActivity(new Intent(CloudAccountManageActivity.this, CloudAccountManageResetAccountActivity.class));
    }

    /**
     * Callable from any thread, because the work is handed to RefreshViewsRunnable on the UI
     * thread.
     */
    final void refreshViews() {
        runOnUiThread(new RefreshViewsRunnable(this));
    }

    /**
     * Request to unbind cloud account
     */
    final void requestUnbindDevice(String mMacAddress) {
        // The loading dialog is shown before the request starts, so it is visible while the pool
        // thread works.
        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(activity, CommonUtils.getStringSafe(R.string.unbind_device_doing));
        SingleInstanceDialog mController = ViewUtils.createTwoButtonDialog(activity);
        UnbindDeviceRunnable unbindRunnable = new UnbindDeviceRunnable(this, loadingDialog, mMacAddress, mController);
        mController.setConfirmAction(unbindRunnable);
        // The runnable runs off the UI thread, so any view change it makes must come back through
        // runOnUiThread.
        CachedThreadPool.getExecutor().execute(unbindRunnable);
    }

    /**
     * Show no-logged layout
     */
    final void showNoLoginLayout() {
        runOnUiThread(new ShowNoLoginLayoutRunnable(this));
    }

    /**
     * Jump to show logged layout
     */
    final void showLoginLayout() {
        runOnUiThread(new ShowLoginLayoutRunnable(this));
    }

    /**
     * Dismiss loading dialog
     */
    final void dismissLoadingDialog() {
        // The null check makes repeated calls harmless, and resetting to null stops a second
        // dismiss of the same dialog.
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Request to get account info
     */
    final void requestAccountInfo() {
        SingleInstanceDialog mController = ViewUtils.createTwoButtonDialog(activity);
        AccountInfoRunnable mAccountRunnable = new AccountInfoRunnable(this, mController);
        mController.setConfirmAction(mAccountRunnable);
        CachedThreadPool.getExecutor().execute(mAccountRunnable);
    }

    /**
     * Popup a dialog to confirm unbinding the device
     * @param v Button
     */
    public void unBindDevice(View v) {
        final WarningDialog mUnbindDialog = new WarningDialog(context);
        mUnbindDialog.setTitleText(R.string.unbind_device_sub_title_1);
        mUnbindDialog.setSecondaryContentText(R.string.unbind_device_sub_title_2);
        mUnbindDialog.setButtonMode(3);
        mUnbindDialog.getLeftButton().setText(R.string.dialog_cancel);
        mUnbindDialog.getRightButton().setText(R.string.dialog_ok);
        // The listener gets both this activity and the dialog. requestUnbindDevice is the entry
        // point that takes a MAC address.
        mUnbindDialog.setButtonClickListener(new UnbindDialogListener(this, mUnbindDialog));
        mUnbindDialog.show();
    }
}
