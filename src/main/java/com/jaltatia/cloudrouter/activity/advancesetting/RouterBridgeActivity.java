/*
 * Lets the user switch the router between bridge mode and the non-bridge (DHCP) mode with a
 * two-choice radio group, and saves the choice through RouterSettingsApi. When setup finishes, the
 * router's current bridge status is read into both savedBridgeMode and bridgeMode. After that,
 * radio changes update only bridgeMode, and the save button compares the two values. Turning
 * bridge on first checks the WAN protocol and may ask for confirmation; turning it off first
 * checks the elink sync flag and may offer to disable it; every path that reaches the router ends
 * in applyBridge, which closes the screen on success. Each router call is a blocking API call run
 * on a single-thread executor, with results handled on the UI thread through the same loading,
 * retry and error pattern.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.CloudWanStatusBean;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.VerticalButtonDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * Uses members inherited from TitleBarActivity, such as activity, routerComm and the title bar
 * buttons, because none of them are declared here.
 */
public class RouterBridgeActivity extends TitleBarActivity 
{
    /**
     * Assigned in onContentViewReady; onSetupEvents and the status query result both dereference
     * it, so it must be set before either runs.
     */
    private RadioGroup radioGroup;
    /**
     * savedBridgeMode holds the mode last read from the router, and bridgeMode holds the pending
     * choice. Both are only ever 0 or 1, where 1 is the bridge radio button. Both stay 0 until
     * initLayout's query succeeds.
     */
    private int savedBridgeMode, bridgeMode;
    /**
     * Filled by a successful loadWanStatus query; only its proto field is consulted.
     */
    private CloudWanStatusBean wanStatus;
    /**
     * Created on first use and then reused, so its button listeners are attached only once.
     */
    private WarningDialog pppoeAlertDialog;

    @Override
    protected void onSetupContent()
    {
        inflateContent(R.layout.activity_setting_bridge);
    }

    @Override
    protected void onContentViewReady(View contentView)
    {
        radioGroup = (RadioGroup) findViewById(R.id.router_bridge_radio_group);
    }

    @Override
    protected void onSetupEvents()
    {
        getBackButton().setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // Updates only the pending mode; nothing is sent to the router until the save button is
        // pressed.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Any checked id other than the bridge button maps to 0, including the DHCP button
                // and the -1 reported when the group is cleared. For example, checking
                // bridge_pick_radio_btn gives 1.
                bridgeMode = checkedId == R.id.bridge_pick_radio_btn ? 1 : 0;
            }
        });

        // The right title bar button acts as save, as labelled in onSetupViews.
        getRightButton().setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // If nothing changed since the last read, the screen closes without contacting the
                // router. Because both modes are only 0 or 1, the two branches below cover every
                // other case: 0 to 1 goes through the WAN check, and 1 to 0 goes through the elink
                // check.
                if (bridgeMode == savedBridgeMode)
                {
                    finish();
                }
                else
                {
                    if (savedBridgeMode == 0 && bridgeMode == 1)
                    {
                        loadWanStatus();
                    }
                    else if (savedBridgeMode == 1 && bridgeMode == 0)
                    {
                        bindViews();
                    }
                }
            }
        });
    }
    
    /**
     * First step of enabling bridge mode. It queries protocol and WAN status, then passes the
     * proto test to handlePppoeSwitch, which either warns first or calls applyBridge straight
     * away.
     */
    private void loadWanStatus()
    {
        // Same pattern as the other router calls. The two-button dialog appears when the call
        // returns -1, and its confirm action reruns this task, which acts as a retry. The loading
        // dialog is shown before the call and dismissed when the result is handled.
        final SingleInstanceDialog exceptionDialog = ViewUtils.createTwoButtonDialog(activity);
        final ProcessDialog progressDialog = ViewUtils.showLoadingDialog(activity, null);
        
        final Runnable task = new Runnable()
        {
            
            @Override
            public void run()
            {
                // The task runs on the executor thread, so dialog work is posted to the UI thread
                // while the blocking API call stays off it.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressDialog.show();
                    }
                });               
                
                final int result = RouterSettingsApi
                        .queryProtocolAndWanStatusAll();
                final Activity current = RouterBridgeActivity.this;
                // Results that arrive after the activity has started finishing are dropped, so no
                // dialog or toast appears for a closed screen.
                if (current != null && !current.isFinishing())
                {
                    activity.runOnUiThread(new Runnable()
                    {                        
                        @Override
                        public void run()
                        {                           
                            progressDialog.dismiss();                           
                            // 0 is success, -1 opens the retry dialog, and any other code goes to
                            // showCustomDialog and is also shown as an error toast.
                            if (result == 0) // success
                            {
                                wanStatus = RouterSettingsApi.getWanStatus();
                                // wanStatus is read only after a successful query. A proto of 2
                                // routes through the warning dialog; any other value applies the
                                // change directly.
                                handlePppoeSwitch(wanStatus.proto == 2);                               
                            }
                            else if (result == -1)
                            {
                                exceptionDialog.show();
                            }
                            else
                            {
                                MainApplication.showCustomDialog(activity, result);
                                ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                            }

                        }
                    });
                }
            }
        };
        // Set before the first run so that a retry from the dialog repeats this same task,
        // including its progress and result handling.
        exceptionDialog.setConfirmAction(task);
        SingleThreadPool.getExecutor().execute(task);
    }
    
    /**
     * Sends the elink sync enable flag, which showSwitchOptions passes as false. The mode is
     * applied only if that call succeeds; on failure the bridge status is not sent.
     */
    private void applyDhcp(final boolean open)
    {
        final SingleInstanceDialog exceptionDialog = ViewUtils.createTwoButtonDialog(activity);
        final ProcessDialog progressDialog = ViewUtils.showLoadingDialog(activity, null);
        
        final Runnable task = new Runnable()
        {
            
            @Override
            public void run()
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressDialog.show();
                    }
                });               
                
                final int result = RouterSettingsApi
                        .setElinkSyncEnable(open);
                final Activity current = RouterBridgeActivity.this;
                if (current != null && !current.isFinishing())
                {
                    activity.runOnUiThread(new Runnable()
                    {                        
                        @Override
                        public void run()
                        {                           
                            progressDialog.dismiss();                           
                            if (result == 0) // success
                            {
                                // bridgeMode is read when the result arrives, so it reflects the
                                // radio group at that moment.
                                applyBridge(bridgeMode == 1);
                            }
                            else if (result == -1)
                            {
                                exceptionDialog.show();
                            }
                            else
                            {
                                MainApplication.showCustomDialog(activity, result);
                                ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                            }

                        }
                    });
                }
            }
        };
        exceptionDialog.setConfirmAction(task);
        SingleThreadPool.getExecutor().execute(task);
    }
    
    /**
     * Final step of every path that changes the mode. It writes the bridge status to the router
     * and closes the screen on success. On failure the screen stays open, so the user can retry or
     * choose again.
     */
    private void applyBridge(final boolean isBridge)
    {
        final SingleInstanceDialog exceptionDialog = ViewUtils.createTwoButtonDialog(activity);
        final ProcessDialog progressDialog = ViewUtils.showLoadingDialog(activity, null);
        
        final Runnable task = new Runnable()
        {
            
            @Override
            public void run()
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressDialog.show();
                    }
                });               
                
                final int result = RouterSettingsApi
                        .setBridgeStatus(isBridge);
                final Activity current = RouterBridgeActivity.this;
                if (current != null && !current.isFinishing())
                {
                    activity.runOnUiThread(new Runnable()
                    {                        
                        @Override
                        public void run()
                        {                           
                            progressDialog.dismiss();                           
                            if (result == 0) // success
                            {
                                finish();
                            }
                            else if (result == -1)
                            {
                                exceptionDialog.show();
                            }
                            else
                            {
                                MainApplication.showCustomDialog(activity, result);
                                ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                            }

                        }
                    });
                }
            }
        };
        exceptionDialog.setConfirmAction(task);
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Second step of leaving bridge mode. With elink sync on, the user chooses in a dialog whether
     * to turn it off first; with it off, the mode is applied directly.
     */
    private void handleElinkSync(boolean isOn)
    {
        if (isOn)
        {
            // turn off
            showSwitchOptions();
        }
        else
        {
            applyBridge(bridgeMode == 1);
        }
    }

    /**
     * Receives the proto test from loadWanStatus. true shows the confirmation, which must be
     * accepted before anything is written; false writes the mode at once.
     */
    private void handlePppoeSwitch(boolean isOn)
    {
        if (isOn)
        {
            // show warning dialog
            showPppoeAlert();          
        }
        else
        {
            applyBridge(bridgeMode == 1);
        }
    }

    /**
     * The top button turns elink sync off and then applies the mode through applyDhcp. The middle
     * button applies the mode and leaves sync unchanged. Any other button only closes the dialog,
     * so nothing is saved.
     */
    private void showSwitchOptions()
    {
        final VerticalButtonDialog dialog = new VerticalButtonDialog(this);
        dialog.setOnButtonClickListener(new VerticalButtonDialog.VerticalButtonClickListener()
        {

            @Override
            public void onButtonClick(View v)
            {
                dialog.dismiss();
                // Buttons are matched by comparing view ids against the dialog's own buttons.
                if (v.getId() == dialog.getTopButton().getId())
                {
                    // turned off ,you can choose bridge mode
                    applyDhcp(false);
                }
                else if (v.getId() == dialog.getMiddleButton().getId())
                {
                   applyBridge(bridgeMode == 1);
                }
            }
        });
        dialog.show();
    }

    /**
     * Cancel only closes the dialog, so the router is untouched and the screen stays open. OK
     * closes it and applies the mode chosen at that moment.
     */
    private void showPppoeAlert()
    {
        // Built once; later calls only show the existing dialog again.
        if (pppoeAlertDialog == null)
        {
            pppoeAlertDialog = new WarningDialog(this);
            pppoeAlertDialog.setTitleText(R.string.pppoe_dhcp_to_bridge_alert);

            pppoeAlertDialog.getLeftButton().setText(R.string.common_cancel);
            pppoeAlertDialog.getLeftButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    pppoeAlertDialog.dismiss();
                }
            });

            pppoeAlertDialog.getRightButton().setText(R.string.common_ok);
            pppoeAlertDialog.getRightButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    pppoeAlertDialog.dismiss();
                    // Called after dismiss, so a failure from the router call is reported over the
                    // screen rather than over this dialog.
                    applyBridge(bridgeMode == 1);
                }
            });
        }

        pppoeAlertDialog.show();
    }

    /**
     * Left empty; the router status is loaded from onSetupFinished instead.
     */
    @Override
    protected void onSetupData()
    {
    }

    /**
     * Reads the router's bridge status and sets both modes and the radio group from it. Because
     * both modes get the same value, the save button sees no change until the user picks the other
     * option.
     */
    private void initLayout()
    {
        final SingleInstanceDialog exceptionDialog = ViewUtils.createTwoButtonDialog(activity);
        final ProcessDialog progressDialog = ViewUtils.showLoadingDialog(activity, null);
        
        final Runnable task = new Runnable()
        {
            
            @Override
            public void run()
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressDialog.show();
                    }
                });               
                
                final int result = RouterSettingsApi
                        .queryBridgeStatus();
                final Activity current = RouterBridgeActivity.this;
                if (current != null && !current.isFinishing())
                {
                    activity.runOnUiThread(new Runnable()
                    {                        
                        @Override
                        public void run()
                        {                           
                            progressDialog.dismiss();                           
                            // On success, the bridge state is read from routerComm, and only an
                            // enable value of exactly 1 counts as bridge. For example, 1 selects
                            // the bridge button and sets both modes to 1, while 0 or any other
                            // number selects DHCP and sets both to 0.
                            if (result == 0) // success
                            {
                                // radio group
                                boolean isBridge = routerComm
                                        .getSlpIntValue("network",
                                                "bridge_status",
                                                "enable")
                                        .getIntValue() == 1;
                                // Checking the radio button also triggers the change listener,
                                // which assigns bridgeMode the same value again.
                                if (isBridge) // 1
                                {
                                    bridgeMode = 1;
                                    savedBridgeMode = 1;
                                    radioGroup.check(R.id.bridge_pick_radio_btn);
                                }
                                else
                                // 0
                                {
                                    bridgeMode = 0;
                                    savedBridgeMode = 0;
                                    radioGroup.check(R.id.dhcp_pick_radio_btn);
                                }
                            }
                            else if (result == -1)
                            {
                                exceptionDialog.show();
                            }
                            else
                            {
                                MainApplication.showCustomDialog(activity, result);
                                ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                            }

                        }
                    });
                }
            }
        };
        exceptionDialog.setConfirmAction(task);
        SingleThreadPool.getExecutor().execute(task);
    }
    
    /**
     * First step of leaving bridge mode. It queries the elink status and hands the sync flag to
     * handleElinkSync, which asks or applies the mode.
     */
    private void bindViews()
    {
        final SingleInstanceDialog exceptionDialog = ViewUtils.createTwoButtonDialog(activity);
        final ProcessDialog progressDialog = ViewUtils.showLoadingDialog(activity, null);
        
        final Runnable task = new Runnable()
        {
            
            @Override
            public void run()
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressDialog.show();
                    }
                });               
                
                final int result = RouterSettingsApi
                        .queryElinkStatus();
                final Activity current = RouterBridgeActivity.this;
                if (current != null && !current.isFinishing())
                {
                    activity.runOnUiThread(new Runnable()
                    {                        
                        @Override
                        public void run()
                        {                           
                            progressDialog.dismiss();                           
                            if (result == 0) // success
                            {
                                // Only an elink_syn_enable value of exactly 1 counts as on; any
                                // other value skips the options dialog.
                                boolean isOpen = routerComm
                                        .getSlpIntValue("elink", "status",
                                                "elink_syn_enable")
                                        .getIntValue() == 1;
                                handleElinkSync(isOpen);
                            }
                            else if (result == -1)
                            {
                                exceptionDialog.show();
                            }
                            else
                            {
                                MainApplication.showCustomDialog(activity, result);
                                ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                            }

                        }
                    });
                }
            }
        };
        exceptionDialog.setConfirmAction(task);
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Starts the bridge status query. Until it succeeds, both modes are 0, so pressing save then
     * simply closes the screen.
     */
    @Override
    protected void onSetupFinished()
    {        
        initLayout();
    }

    /**
     * Sets the title, shows the back button wired in onSetupEvents, and labels the right button as
     * the save action.
     */
    @Override
    protected void onSetupViews()
    {
        setTitleText(CommonUtils.getStringSafe(R.string.bridge_setting_title));
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
    }

}
