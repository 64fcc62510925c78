/*
 * Shows whether the router is bound to a cloud account and lets the user bind or unbind it. Each
 * onResume queries the router again through RouterSettingsApi on the single-thread executor, and
 * updateBindView switches between the unbound and bound layouts, keeping the bound name in
 * boundAccount. Unbinding goes through a warning dialog and then takes one of two paths: in
 * cloud-login mode it calls CloudApi.unbindDevice with the cloud device id, otherwise bindViews
 * asks the router to drop boundAccount. Each background call reads its code the same way: 0
 * succeeds, -1 opens a two-button dialog that reruns the same action, and other codes show an
 * error.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

public class BindManagerActivity extends TitleBarActivity implements View.OnClickListener {

    private ImageView statusImage;
    private View unbindLayout;
    private View boundLayout;
    private TextView bindNowButton;
    private TextView accountNameText;
    private TextView bindStatusText;
    private Button unbindButton;
    private TextView bindAffectText;
    /**
     * Set only by updateBindView when a name is shown, and never cleared when the view switches to
     * unbound. bindViews sends this value to the router.
     */
    private String boundAccount;
    /**
     * Shared by the three background calls. Each call replaces it with a new dialog before showing
     * it, and the UI callback dismisses whatever the field holds at that moment.
     */
    private ProcessDialog loadingDialog;

    /**
     * Cloud-mode unbind: removes deviceId from the account stored as the user email. On success it
     * shows a toast and restarts the app.
     */
    private void unbindDevice(final String deviceId) {
        loadingDialog = ProcessDialog.create(BindManagerActivity.this);
        loadingDialog.show();
        final SingleInstanceDialog errorTipDialog = ViewUtils.createTwoButtonDialog(activity);

        final Runnable action = new Runnable() {
            @Override
            public void run() {
                final int result = CloudApi.unbindDevice(deviceId, PreferenceHelper.getUserEmail());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (result == 0) {
                            ToastUtil.showToast(CommonUtils.getStringSafe(R.string.unbind_device_success));
                            AppUtil.restartInitAppType8(activity);
                        } else {
                            if (result == -1) {
                                errorTipDialog.show();
                            } else {
                                // Errors other than -1 get both the app-wide custom dialog for the
                                // code and an error toast.
                                MainApplication.showCustomDialog(activity, result);
                                ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                            }
                        }
                    }
                });
            }
        };
        errorTipDialog.setConfirmAction(action);

        SingleThreadPool.getExecutor().execute(action);
    }

    /**
     * A null or empty name means unbound: the bind prompt shows and the unbind button is hidden.
     * Any other string becomes the displayed account and boundAccount.
     */
    private void updateBindView(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            unbindLayout.setVisibility(View.VISIBLE);
            boundLayout.setVisibility(View.GONE);
            unbindButton.setVisibility(View.GONE);
            statusImage.setImageResource(R.drawable.account_notbind);
        } else {
            unbindLayout.setVisibility(View.GONE);
            boundLayout.setVisibility(View.VISIBLE);
            unbindButton.setVisibility(View.VISIBLE);
            accountNameText.setText(accountName);
            boundAccount = accountName;
            statusImage.setImageResource(R.drawable.account_bind);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, so coming back from BindAccountActivity shows the new state.
        initLayout();
    }

    /**
     * Asks the router for its bind status. A status of 0 only means the query worked; the values
     * under cloud_config, read from the router communicator, then decide which view to show.
     */
    private void initLayout() {
        loadingDialog = ProcessDialog.create(BindManagerActivity.this);
        loadingDialog.show();

        final SingleInstanceDialog errorTipDialog = ViewUtils.createTwoButtonDialog(activity);

        final Runnable action = new Runnable() {
            @Override
            public void run() {
                final int status = RouterSettingsApi.queryCloudBindDeviceStatus();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (status == 0) {
                            // A bind_status of 0 selects the unbound view; any other value shows
                            // the username stored under cloud_config/bind.
                            if (MainApplication.getRouterComm().getSlpIntValue("cloud_config",
                                    "device_status", "bind_status").getIntValue() == 0) {
                                updateBindView(null);
                            } else {
                                updateBindView(MainApplication.getRouterComm().getSlpStringValue(
                                        "cloud_config", "bind", "username").getStringValue());
                            }
                        } else {
                            if (status == -1) {
                                errorTipDialog.show();
                            } else {
                                MainApplication.showCustomDialog(activity, status);
                                ToastUtil.showErrorToast(CommonUtils.getStringSafe(R.string.advanced_settings_get_bind_account_error));
                            }
                        }
                    }
                });
            }
        };
        errorTipDialog.setConfirmAction(action);
        SingleThreadPool.getExecutor().execute(action);
    }

    /**
     * Local-mode unbind: asks the router to unbind boundAccount.
     */
    private void bindViews() {
        loadingDialog = ProcessDialog.create(BindManagerActivity.this);
        loadingDialog.show();

        final SingleInstanceDialog errorTipDialog = ViewUtils.createTwoButtonDialog(activity);

        final Runnable action = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.unbindCloudAccount(boundAccount);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (result == 0) {
                            ToastUtil.showToast(CommonUtils.getStringSafe(R.string.unbind_device_success));
                            // With no stored cloud access token the screen refreshes through
                            // initLayout; with a token, the app restarts.
                            if (TextUtils.isEmpty(PreferenceHelper.getCloudAccessToken())) {
                                initLayout();
                            } else {
                                AppUtil.restartInitAppType8(activity);
                            }
                        } else {
                            if (result == -1) {
                                errorTipDialog.show();
                            } else {
                                ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                                // This code also closes the screen after the toast.
                                if (result == -51231) {
                                    activity.finish();
                                }
                            }
                        }
                    }
                });
            }
        };
        errorTipDialog.setConfirmAction(action);

        SingleThreadPool.getExecutor().execute(action);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_bind_tpaccount);
    }

    /**
     * Binds every view field. onSetupViews and onSetupEvents dereference these fields, so this
     * must run before them.
     */
    @Override
    protected void onContentViewReady(View contentView) {
        statusImage = (ImageView) findViewById(R.id.iv_bind_account_img);
        unbindLayout = findViewById(R.id.layout_unbind);
        boundLayout = findViewById(R.id.layout_bind_already);
        bindNowButton = (TextView) findViewById(R.id.tv_bind_now_btn);
        accountNameText = (TextView) findViewById(R.id.tv_bind_account);
        bindStatusText = (TextView) findViewById(R.id.tv_bind_status);

        unbindButton = (Button) findViewById(R.id.btn_unbind_account);
        bindAffectText = (TextView) findViewById(R.id.bind_affect_tv);
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.setting_bind_account_bind_title);
        getBackButton().setVisibility(View.VISIBLE);
        hideTitleLine();

        // setCompoundDrawables draws with the drawable's own bounds, so they are set to 16 dp
        // square first; with empty bounds the icon would not show.
        Drawable drawable = getResources().getDrawable(R.drawable.setting_light_open);
        drawable.setBounds(0, 0, AppUtil.dpToPx(16.0F), AppUtil.dpToPx(16.0F));
        bindStatusText.setCompoundDrawables(drawable, null, null, null);

    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bindNowButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        bindAffectText.setOnClickListener(this);
    }

    /**
     * "Bind now" opens BindAccountActivity, unbinding first asks for confirmation, and the affect
     * link only shows information.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_bind_now_btn:
                startActivity(new Intent(BindManagerActivity.this, BindAccountActivity.class));
                break;
            case R.id.btn_unbind_account:
                showUnbindWarningDialog();
                break;
            case R.id.bind_affect_tv:
                showBindAffectDialog();
                break;
            default:
                break;
        }
    }

    private void showBindAffectDialog() {
        final WarningDialog affectDialog = new WarningDialog(BindManagerActivity.this);
        affectDialog.setTitleText(getString(R.string.setting_bind_account_bind_affect_tips));
        affectDialog.setButtonMode(1);
        affectDialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
        affectDialog.getMiddleButton().setText(R.string.dialog_known);
        // The middle button is the only action and just closes the dialog.
        affectDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                affectDialog.dismiss();
            }
        });
        affectDialog.show();
    }

    private void showUnbindWarningDialog() {
        final WarningDialog warnDialog = new WarningDialog(context);
        warnDialog.setContentText(R.string.setting_bind_warn_dialog_content);
        warnDialog.setTitleText(R.string.setting_bind_warn_dialog_title);
        warnDialog.setContentGravity(Gravity.CENTER);
        warnDialog.getLeftButton().setText(R.string.common_cancel);
        warnDialog.getRightButton().setText(R.string.setting_bind_warn_dialog_unbind);
        // Only the right button starts an unbind, and MainApplication.isCloudLogin() picks the
        // path. The dialog closes whichever button is pressed.
        warnDialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == warnDialog.getRightButton().getId()) {
                    if (MainApplication.isCloudLogin()) {
                        unbindDevice(MainApplication.cloudDeviceInfo.deviceId);
                    } else {
                        bindViews();
                    }
                }
                warnDialog.dismiss();
            }
        });

        warnDialog.show();
    }
}
