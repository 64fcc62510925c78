/*
 * Abstract base for the initial-setup screens built on WanSettingActivity. It turns the title's
 * left button into a skip control and holds the router communication handle from MainApplication
 * for subclasses between onSetupData and onDestroy. Both skip paths run
 * RouterSettingsApi.setSysIsFactory on SingleThreadPool and start InitAppActivity with login type
 * 4 and FLAG_ACTIVITY_CLEAR_TOP. initLayout instead shows a non-cancelable token-timeout dialog
 * that clears the stored router access token and restarts InitAppActivity with login type 6.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.slpservicejni.RouterApi.RouterComm;

public abstract class BaseInitSettingActivity extends WanSettingActivity {
    protected Button skipButton;
    protected RouterComm routerComm2;
    private SingleInstanceDialog timeoutDialog = null;

    @Override
    protected void onSetupData() {
        super.onSetupData();
        // Set after the parent's setup and nulled before the parent's onDestroy, so subclasses see
        // it only in between.
        routerComm2 = MainApplication.getRouterComm();
    }

    @Override
    protected void onDestroy() {
        routerComm2 = null;
        super.onDestroy();
    }

    @Override
    protected void onSetupViews() {
        super.onSetupViews();
        hideTitleLine();
        getLeftButton().setText(R.string.skip_config_guide);
        getLeftButton().setVisibility(View.VISIBLE);
        skipButton = getLeftButton();
        // The skip button calls bindViews directly; showSkipConfirmDialog is a separate path for
        // subclasses.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindViews();
            }
        });
    }

    /**
     * Builds the timeout dialog only on the first call and reuses it afterwards; the middle
     * button's listener is replaced each time before the dialog is shown.
     */
    protected void initLayout() {
        if (timeoutDialog == null) {
            timeoutDialog = new SingleInstanceDialog(this);
            timeoutDialog.setCancelable(false);
            timeoutDialog.setTitleText(R.string.token_time_out_notice);
            timeoutDialog.setButtonMode(1);
            timeoutDialog.setTitleGravity(1);
            timeoutDialog.getLeftButton().setText(R.string.dialog_activity_left_btn);
            timeoutDialog.getRightButton().setText(R.string.dialog_activity_right_btn);
        }
        timeoutDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog, broadcasts a service stop, clears the router token, then
                // restarts InitAppActivity with login type 6 and finishes this screen.
                timeoutDialog.dismiss();
                MainApplication.sendStopServiceBroadcast();
                PreferenceHelper.clearRouterAccessToken();
                Intent intent = new Intent(BaseInitSettingActivity.this, InitAppActivity.class);
                intent.putExtra("extra_login_type", 6);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MainApplication.sendStopServiceBroadcast();
                startActivity(intent);
                finish();
            }
        });
        timeoutDialog.show();
    }

    /**
     * The loading dialog is dismissed from inside the background task once setSysIsFactory
     * returns. InitAppActivity is started right away without waiting for that call, and this
     * activity is not finished.
     */
    protected void bindViews(){
        final ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(activity,null);
        loadingDialog.show();
        final Runnable setFactoryTask = new Runnable() {
            @Override
            public void run() {
                RouterSettingsApi.setSysIsFactory();
                loadingDialog.dismiss();
            }
        };
        SingleThreadPool.getExecutor().execute(setFactoryTask);
        Intent intent = new Intent(this, InitAppActivity.class);
        intent.putExtra("extra_login_type", 4);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Cancel only dismisses the dialog; confirm repeats bindViews' factory flag call and
     * navigation, without a loading dialog.
     */
    protected void showSkipConfirmDialog() {
        final WarningDialog warningDialog = new WarningDialog(this);
        warningDialog.setTitleText(R.string.setting_wan_skip_setting_config);
        warningDialog.setButtonMode(2);
        warningDialog.getLeftButton().setTextColor(getResources().getColorStateList(R.color.text_black_nor80_dis30));
        warningDialog.getLeftButton().setText(getString(R.string.common_cancel));
        warningDialog.getRightButton().setTextColor(getResources().getColorStateList(R.color.text_blue_gray));
        warningDialog.getRightButton().setText(getString(R.string.setting_wan_skip_setting_confirm));


        warningDialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
                // The tapped button is identified by comparing its view id with the right button's
                // id.
                if (v.getId() == warningDialog.getRightButton().getId()) {
                    final Runnable resetrouter = new Runnable() {
                        @Override
                        public void run() {
                            RouterSettingsApi.setSysIsFactory();
                        }
                    };
                    SingleThreadPool.getExecutor().execute(resetrouter);
                    Intent intent = new Intent(BaseInitSettingActivity.this, InitAppActivity.class);
                    intent.putExtra("extra_login_type", 4);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        warningDialog.show();
    }
}
