/*
 * Reads and changes the router's HNAT on/off state through a single switch. When setup finishes,
 * the screen either reads HNAT directly or, if features 27 and 31 are both supported, first checks
 * bridge status and shuts the screen while bridging is on. Each router call runs as a Runnable on
 * SingleThreadPool's executor. The Runnable shows a progress dialog through runOnUiThread, makes
 * the blocking call, and posts the outcome back to the UI thread. Results are handled the same way
 * everywhere: 0 is success, -1 opens a retry dialog whose confirm action reruns the same Runnable,
 * and any other code goes to the app-wide custom dialog plus an error toast.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.view.Gravity;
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
import com.jaltatia.cloudrouter.widget.WarningDialog;

public class RouterHnatSettingActivity extends TitleBarActivity {

    /**
     * Assigned in onContentViewReady; bindViews and the change listener in onSetupEvents
     * dereference it, so it must be found before either runs.
     */
    private SlipButton hnatSwitch;
    /**
     * enable is the switch position read by the change listener. The same Runnable is submitted
     * now and also stored as failDialog's confirm action, so confirming after a -1 result repeats
     * the whole request, progress dialog included.
     */
    private void applyHnatSetting(final boolean enable) {
        final SingleInstanceDialog failDialog = ViewUtils.createTwoButtonDialog(activity);
        final ProcessDialog progressDialog = ViewUtils.showLoadingDialog(activity, null);
        final Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progressDialog.show();
                    }
                });
                // Blocking router call, kept off the UI thread because it runs inside the executor
                // task.
                final int result = RouterSettingsApi.setHnatEnable(enable);
                // Nothing is posted back to the UI once the activity is finishing.
                if (!isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            if (result == 0) {
                                ToastUtil.showToast(R.string.setting_success_tittle);
                            } else if (result == -1) {
                                failDialog.show();
                            } else {
                                MainApplication.showCustomDialog(activity, result);
                                ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                            }
                        }
                    });
                }
            }
        };
        failDialog.setConfirmAction(checkRunnable);
        SingleThreadPool.getExecutor().execute(checkRunnable);
    }

    /**
     * Bridge check run before HNAT is shown. queryBridgeStatus runs on the worker thread, and on
     * result 0 the bridge enable flag is read from routerComm on the UI thread. A value of 1 leads
     * to showBridgeForbidDialog; any other value leads to bindViews, which starts a second
     * background request.
     */
    private void initLayout() {
        final SingleInstanceDialog failDialog = ViewUtils.createTwoButtonDialog(activity);
        final ProcessDialog progressDialog = ViewUtils.showLoadingDialog(activity, null);
        final Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progressDialog.show();
                    }
                });
                final int result = RouterSettingsApi.queryBridgeStatus();
                // Stops before touching the UI when the activity is finishing.
                if(isFinishing()){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (result == 0) {
                            boolean bridgeEnable = false;
                            // Reads the value loaded by queryBridgeStatus. Only exactly 1 counts
                            // as enabled, so 0 or any other number proceeds to bindViews.
                            int value = routerComm.getSlpIntValue("network", "bridge_status", "enable").getIntValue();
                            bridgeEnable = value==1?true:false;
                            if(bridgeEnable){
                                showBridgeForbidDialog();
                            }else{
                                bindViews();
                            }
                        } else if (result == -1) {
                            failDialog.show();
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        failDialog.setConfirmAction(checkRunnable);
        SingleThreadPool.getExecutor().execute(checkRunnable);
    }

    /**
     * Loads the HNAT state into the switch. queryHnatMain runs on the worker thread, then
     * hnat/main/enable is read from routerComm on the UI thread; a value of 1 turns the switch on,
     * and anything else turns it off.
     */
    private void bindViews() {
        final SingleInstanceDialog failDialog = ViewUtils.createTwoButtonDialog(activity);
        final ProcessDialog progressDialog = ViewUtils.showLoadingDialog(activity, null);
        final Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progressDialog.show();
                    }
                });
                final int result = RouterSettingsApi.queryHnatMain();
                if (!isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            if (result == 0) {
                                boolean hnatEnable = false;
                                int value = routerComm.getSlpIntValue("hnat", "main", "enable").getIntValue();
                                hnatEnable = value==1?true:false;
                                hnatSwitch.setTurnOn(hnatEnable);
                            } else if (result == -1) {
                                failDialog.show();
                            } else {
                                MainApplication.showCustomDialog(activity, result);
                                ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                            }
                        }
                    });
                }
            }
        };
        failDialog.setConfirmAction(checkRunnable);
        SingleThreadPool.getExecutor().execute(checkRunnable);
    }

    /**
     * Warning shown when bridging is on; its middle button dismisses the dialog and finishes the
     * activity, so the user leaves this screen.
     */
    private void showBridgeForbidDialog() {
        final WarningDialog dialog = new WarningDialog(this);
        dialog.setButtonMode(1);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setTitleText(R.string.hnat_setting_bridge_forbid);

        dialog.getMiddleButton().setText(R.string.dialog_known);
        dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onContentViewReady(View contentView) {
        hnatSwitch = findViewById(R.id.slid_btn_hnat);
    }

    @Override
    protected void onSetupData() {

    }

    @Override
    protected void onSetupFinished() {
        // Both features 27 and 31 must be reported supported for the bridge check to run; if
        // either is missing, HNAT is read straight away.
        if(routerComm.isFeatureSupported(27) && routerComm.isFeatureSupported(31)){
            initLayout();
        }else{
            bindViews();
        }
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_setting_hnat);
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The listener ignores its argument and reads getTurnOn() from the switch itself, sending
        // that value to the router on each change.
        hnatSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean e) {
                applyHnatSetting(hnatSwitch.getTurnOn());
            }
        });
    }

    @Override
    protected void onSetupViews() {
        setTitleText(CommonUtils.getStringSafe(R.string.hnat_setting_title));
        showBackButton();
    }
}
