/*
 * Shows and changes the router's elink sync switch. When setup finishes, initLayout reads the
 * current setting and sets the switch. Each switch change then sends the new state with
 * setElinkEnable. Both run the router call on the shared single-thread executor and show a loading
 * dialog meanwhile. They read 0 as success, -1 as a retry prompt whose confirm reruns the same
 * Runnable, and other codes as errors shown with a dialog and an error toast.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.app.Activity;
import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.SlipButton;

public class RouterElinkActivity extends TitleBarActivity {

    private SlipButton elinkSwitch;

    /**
     * Sends the requested state to the router. On success it only shows a toast and does not read
     * the state back.
     */
    private void setElinkEnable(final boolean enable) {
        final SingleInstanceDialog errorDialog = ViewUtils.createTwoButtonDialog(this.activity);
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(this.activity, null);

        final Runnable action = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                final int result = RouterSettingsApi.setElinkSyncEnable(enable);
                Activity thisActivity = RouterElinkActivity.this;
                // If the activity is finishing by the time the call returns, no result UI is
                // posted.
                if (thisActivity == null || thisActivity.isFinishing()) return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (result == 0) {
                            ToastUtil.showToast(R.string.setting_success_tittle);
                        } else if (result == -1) {
                            errorDialog.show();
                        } else {
                            MainApplication.showCustomDialog(RouterElinkActivity.this.activity, result);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        errorDialog.setConfirmAction(action);
        SingleThreadPool.getExecutor().execute(action);
    }

    /**
     * Loads the current elink state into the switch. onSetupFinished calls it when the screen
     * opens.
     */
    private void initLayout() {
        final SingleInstanceDialog errorDialog = ViewUtils.createTwoButtonDialog(this.activity);
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(this.activity, null);

        final Runnable action = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                final int status = RouterSettingsApi.queryElinkStatus();
                Activity thisActivity = RouterElinkActivity.this;
                if (thisActivity == null || thisActivity.isFinishing()) return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (status == 0) {
                            // Only an elink_syn_enable value of 1 turns the switch on; any other
                            // value leaves it off.
                            boolean enable = routerComm.getSlpIntValue("elink", "status", "elink_syn_enable").getIntValue() == 1;
                            elinkSwitch.setTurnOn(enable);
                        } else if (status == -1) {
                            errorDialog.show();
                        } else {
                            MainApplication.showCustomDialog(RouterElinkActivity.this.activity, status);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(status));
                        }
                    }
                });
            }
        };

        // Gives the -1 retry dialog the same Runnable, so confirming repeats the whole query with
        // its own loading dialog.
        errorDialog.setConfirmAction(action);
        SingleThreadPool.getExecutor().execute(action);
    }

    @Override
    protected void onSetupFinished() {
        initLayout();
    }

    @Override
    protected void onSetupData() {

    }

    @Override
    protected void onContentViewReady(View contentView) {
        elinkSwitch = (SlipButton) findViewById(R.id.slid_btn_elink);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_setting_elink);
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        elinkSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean isChecked) {
                // Sends the switch's state as read after the change, not the isChecked argument.
                setElinkEnable(elinkSwitch.getTurnOn());
            }
        });
    }

    @Override
    protected void onSetupViews() {
        setTitleText(CommonUtils.getStringSafe(R.string.elink_setting_title));
        showBackButton();
    }
}
