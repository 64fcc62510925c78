/*
 * Runs a router bandwidth test screen. On setup a background task on the shared single-thread
 * executor asks the router whether speed testing is supported, and the start button is revealed
 * only for capability 1, 2 or 3. Pressing start checks Wi-Fi or cloud login and the stored
 * user-protocol agreement. A worker task on the same executor then starts the test and polls
 * status and result until the download phase ends, then polls again for the upload rate and
 * round-trip delay. Results live in one SpeedTestResultBean that the UI reformats whenever the
 * unit changes, and the destroyed flag stops the polling loops once the activity is torn down.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.os.SystemClock;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.SpeedTestResultBean;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.BottomListDialogFragment;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.ArrayList;

public class SpeedTestActivity extends TitleBarActivity {

    /**
     * Router capability code stored once the startup query returns 1, 2 or 3; it stays 0 for any
     * other answer, and startSpeedTest refuses to run while it is 2.
     */
    private int capability;
    private TextView speedUnitTv;
    private Button startTestBtn;
    private ImageView usrNoticeCheckbox;
    /**
     * Index of the chosen unit (0, 1 or 2 in jumpAction's list order); passed to AppUtil for every
     * speed string and handed to the history screen.
     */
    private int speedUnit;
    private TextView downloadSpeedTv;
    private TextView uploadSpeedTv;
    private TextView downloadLabelTv;
    private TextView uploadLabelTv;
    private TextView netDelayTv;
    private ImageView loadingImg;
    /**
     * Shared between the worker, which writes rates and delay into it, and the UI, which formats
     * them; zeroed before each run.
     */
    private SpeedTestResultBean speedTestResult;
    private Drawable successDrawable;
    private Drawable errorDrawable;
    private TextView usrNoticeTv;

    /**
     * True from a successful start command until an error, finish or reset clears it; onDestroy
     * uses it to decide whether to send a stop command to the router.
     */
    private boolean testing = false;
    /**
     * Lets the several success and failure paths of one run dismiss the same loading dialog only
     * once; initLayout clears it before each run.
     */
    private boolean dialogDismissed = false;
    /**
     * Set in onDestroy and read by the worker polling loops after every router call so they stop
     * once the screen is gone.
     */
    private boolean destroyed;

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_speed_test);
    }

    @Override
    protected void onSetupViews() {
        setTitleText(getString(R.string.speed_test_title));
        showBackButton();
        getRightButton().setBackgroundResource(R.drawable.history_nor);
    }

    @Override
    protected void onContentViewReady(View content) {
        // The unit text is read before speedUnit is reset below; on a fresh activity both are 0,
        // so the labels start with the unit for index 0.
        final String unitText = AppUtil.getSpeedUnit(speedUnit);

        destroyed = false;

        speedUnit = 0;

        speedUnitTv = (TextView) findViewById(R.id.speed_unit_txt);
        speedUnitTv.setText(unitText);

        downloadLabelTv = (TextView) findViewById(R.id.rti_download_tv);
        downloadLabelTv.setText(String.format(getString(R.string.speed_test_download), unitText));

        uploadLabelTv = (TextView) findViewById(R.id.rti_upload_tv);
        uploadLabelTv.setText(String.format(getString(R.string.speed_test_upload), unitText));

        downloadSpeedTv = (TextView) findViewById(R.id.rti_download_speed_tv);
        uploadSpeedTv = (TextView) findViewById(R.id.rti_upload_speed_tv);
        netDelayTv = (TextView) findViewById(R.id.rti_netDelay_value_tv);

        successDrawable = getResources().getDrawable(R.drawable.iptv_suc);
        successDrawable.setBounds(0, 0, successDrawable.getIntrinsicHeight(), successDrawable.getIntrinsicWidth());

        errorDrawable = getResources().getDrawable(R.drawable.iptv_err);
        errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicHeight(), errorDrawable.getIntrinsicWidth());

        startTestBtn = (Button) findViewById(R.id.speed_test_btn);
        startTestBtn.setText(R.string.speed_test_start_test);
        // Cloud-logged-in users may test without Wi-Fi. The bean is zeroed before initLayout, so
        // the views show zeros and the dialog flag is cleared before the worker starts.
        startTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检测WiFi连接
                if (!AppUtil.isWifiConnected(context) && !MainApplication.isCloudLogin()) {
                    ToastUtil.showErrorToast(getString(R.string.speed_test_not_connect_wifi));
                    return;
                }

                speedTestResult.resetSpeedTestResult();

                initLayout();

                startSpeedTest();
            }
        });

        loadingImg = (ImageView) findViewById(R.id.rti_loading_anim_imgv);

        // Assigned after the start listener is registered, but before any click can reach it;
        // onResume also reads it.
        speedTestResult = new SpeedTestResultBean(0, 0, 0);

        usrNoticeTv = (TextView) findViewById(R.id.usr_notice_tv);

        usrNoticeCheckbox = (ImageView) findViewById(R.id.usr_notice_checkbox);
        // The checkbox picture mirrors the stored agreement so a previous acceptance carries over.
        usrNoticeCheckbox.setImageResource(PreferenceHelper.hasAgreedSpeedTestUserProtocol() ?
                R.drawable.checkbox_normal : R.drawable.checkbox_uncheck_normal);

        final RelativeLayout providerLayout = (RelativeLayout) findViewById(R.id.provider_layout);
        // Once the provider tip is closed the preference keeps it hidden on later visits.
        providerLayout.setVisibility(PreferenceHelper.hasCloseSpeedTestProviderTip() ?
                View.GONE : View.VISIBLE);
        ImageView closeBtn = (ImageView) findViewById(R.id.provider_close_img);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                providerLayout.setVisibility(View.GONE);
                PreferenceHelper.setCloseSpeedTestProviderTip(true);
            }
        });

    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent history = new Intent(SpeedTestActivity.this, SpeedTestHistoryActivity.class);
                history.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Passes the current unit so history values are shown in the same unit as this
                // screen.
                history.putExtra("speedUnit", speedUnit);
                startActivity(history);
            }
        });

        usrNoticeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent usrNotice = new Intent(SpeedTestActivity.this, SpeedTestUsrNoticeActivity.class);
                startActivity(usrNotice);
            }
        });

        usrNoticeCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture is chosen from the old preference value, and then the preference is
                // flipped, so the image and the stored state change together.
                usrNoticeCheckbox.setImageResource(PreferenceHelper.hasAgreedSpeedTestUserProtocol() ?
                        R.drawable.checkbox_uncheck_normal : R.drawable.checkbox_normal);
                PreferenceHelper.setAgreeSpeedTestUserProtocol(!PreferenceHelper.hasAgreedSpeedTestUserProtocol());
            }

        });
    }

    @Override
    protected void onSetupFinished() {
        // The capability query blocks, so it runs on the executor while a loading dialog covers
        // the screen.
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(this, "");
        dialog.show();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                int ec;
                // Calls made with i = 0, 1 and 2 break out on a zero code and otherwise repeat at
                // once. On i = 3 the loop gives up whatever that call returned: it dismisses the
                // dialog, shows a toast and leaves the screen through onBackPressed on the UI
                // thread.
                for (int i = 0; ; i++) {
                    ec = RouterSettingsApi.querySpeedTestCapability();
                    LogUtil.debug("ec:" + ec);
                    if (i < 3) {
                        if (ec != 0) {
                            continue;
                        } else {
                            break;
                        }
                    } else {
                        dialog.dismiss();
                        ToastUtil.showErrorToast(R.string.speed_test_err_get_capability_fail);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();
                            }
                        });
                        return;
                    }
                }

                dialog.dismiss();

                // Read only after a query has returned 0.
                final int supported = RouterSettingsApi.getSpeedTestCapability();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Values 1 and 3 enable testing silently. Value 2 warns about the version,
                        // yet still reveals the button and stores 2 so that startSpeedTest blocks
                        // later. Any other value shows a toast and returns before the button
                        // appears, leaving capability at 0.
                        switch (supported) {
                            case 1:
                            case 3:
                                break;
                            case 2:
                                ToastUtil.showErrorToast(getString(R.string.speed_test_err_version_error));
                                break;
                            default:
                                ToastUtil.showErrorToast(getString(R.string.speed_test_err_get_capability_fail));
                                return;
                        }
                        speedUnitTv.setVisibility(View.VISIBLE);
                        startTestBtn.setVisibility(View.VISIBLE);
                        capability = supported;
                    }
                });
            }
        };

        SingleThreadPool.getExecutor().execute(r);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The executor is single-threaded, so the stop command queued by logCancelledTest runs
        // only after a running polling loop sees this flag and returns.
        destroyed = true;

        logCancelledTest();
    }

    @Override
    protected void onResume() {
        LogUtil.debug("onResume");
        super.onResume();
        // Redraws the stored values in the current unit, for example when returning from the
        // history or notice screens.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadSpeedTv.setText(AppUtil.formatSpeed(speedUnit, speedTestResult.getRtiDownloadSpeed()));
                uploadSpeedTv.setText(AppUtil.formatSpeed(speedUnit, speedTestResult.getRtiUploadSpeed()));
                netDelayTv.setText(speedTestResult.getRtiNetDelayTime() + "");
            }
        });
    }

    /**
     * Offers three units in a fixed order. The tapped position is stored as speedUnit and fed to
     * AppUtil, so reordering this list changes which unit each index formats as.
     */
    public void jumpAction(View v) {
        ArrayList<String> optionList = new ArrayList<String>();
        optionList.add(getString(R.string.speed_test_unit_mbitps));
        optionList.add(getString(R.string.speed_test_unit_mbyteps));
        optionList.add(getString(R.string.speed_test_unit_kbyteps));

        final BottomListDialogFragment bottomListDialogFragment =
                BottomListDialogFragment.show(this, BottomListDialogFragment.TAG, optionList);
        bottomListDialogFragment.setTitleText(false, "");
        bottomListDialogFragment.setListener(new BottomListDialogFragment.OptionListener() {
            @Override
            public void onConfirm() {
                bottomListDialogFragment.dismiss();
            }

            @Override
            public void onOptionSelected(int option) {
                final String unitText = AppUtil.getSpeedUnit(option);

                // Existing values are reformatted from the bean; no new test is run and the delay
                // text is left as it is.
                speedUnit = option;
                downloadSpeedTv.setText(AppUtil.formatSpeed(speedUnit, speedTestResult.getRtiDownloadSpeed()));
                uploadSpeedTv.setText(AppUtil.formatSpeed(speedUnit, speedTestResult.getRtiUploadSpeed()));
                speedUnitTv.setText(unitText);
                downloadLabelTv.setText(String.format(getString(R.string.speed_test_download), unitText));
                uploadLabelTv.setText(String.format(getString(R.string.speed_test_upload), unitText));

                bottomListDialogFragment.dismiss();
            }

            @Override
            public void onCancel() {
                bottomListDialogFragment.dismiss();
            }
        });
    }

    private void startSpeedTest() {
        // A router that reported capability 2 cannot start a test, even though the button was
        // shown.
        if (capability == 2) {
            ToastUtil.showErrorToast(getString(R.string.speed_test_err_version_error));
            return;
        }

        // The checkbox is locked for the length of the run so the agreement cannot be withdrawn
        // mid-test. showErrorResult, showTestFinished and resetTestUi unlock it again.
        if (PreferenceHelper.hasAgreedSpeedTestUserProtocol()) {
            usrNoticeCheckbox.setEnabled(false);
            usrNoticeCheckbox.setAlpha(0.5f);
        } else {
            ToastUtil.showErrorToast(getString(R.string.speed_test_usr_notice_not_accepted));
            return;
        }

        final ProcessDialog dialog = ViewUtils.showLoadingDialog(this, "");
        dialog.show();

        Runnable getResult = new Runnable() {
            @Override
            public void run() {
                // Everything from the start command to the final result runs on this one worker
                // task.
                runDownloadTest(1, dialog);
            }
        };

        SingleThreadPool.getExecutor().execute(getResult);
    }

    /**
     * Runs on the worker thread. A nonzero start code dismisses the dialog and shows the error.
     * Otherwise it marks the test as running, switches the UI to the download animation and polls
     * the download phase. On success it shows the final download rate and chains straight into the
     * upload phase.
     */
    private void runDownloadTest(int retryCount, ProcessDialog dialog) {
        int ec;
        ec = RouterSettingsApi.startSpeedTest();
        LogUtil.debug("ec:" + ec);
        if (ec != 0) {
            dismissDialogOnce(dialog);
            showErrorResult(retryCount, ec);
            return;
        }

        // Set only after the router accepted the start, so onDestroy never sends a stop for a test
        // that did not begin.
        testing = true;

        bindViews();

        if (!runSpeedTestLoop(retryCount, dialog)) {
            return;
        }

        showDownloadSpeed(AppUtil.formatSpeed(speedUnit, speedTestResult.getRtiDownloadSpeed()));

        showUploadAnimation();

        runUploadTest(retryCount);
    }

    /**
     * Any path may call this, so the flag keeps a second dismiss of the same dialog from happening
     * within one run.
     */
    private void dismissDialogOnce(ProcessDialog dialog) {
        if (dialogDismissed) {
            return;
        }
        dialog.dismiss();
        dialogDismissed = true;
    }

    private void logCancelledTest() {
        // Sends a stop only while a test is marked running; the call goes to the executor because
        // router calls block.
        if (testing) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    int ec = RouterSettingsApi.stopSpeedTest();
                    LogUtil.debug("ec:" + ec);
                }
            };

            SingleThreadPool.getExecutor().execute(r);
        }
    }

    private void initLayout() {
        // Called right after the bean reset, so these show zero in the current unit; the delay is
        // printed as a bare integer.
        downloadSpeedTv.setText(AppUtil.formatSpeed(speedUnit, speedTestResult.getRtiDownloadSpeed()));
        uploadSpeedTv.setText(AppUtil.formatSpeed(speedUnit, speedTestResult.getRtiUploadSpeed()));
        netDelayTv.setText(String.format("%d", speedTestResult.getRtiNetDelayTime()));
        dialogDismissed = false;
    }

    private void bindViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The download animation list starts at once; the button is disabled so a second
                // run cannot be queued on top of this one.
                loadingImg.setImageResource(R.drawable.speed_test_download_loading_animlist);
                ((AnimationDrawable) loadingImg.getDrawable()).start();
                startTestBtn.setEnabled(false);
                startTestBtn.setText(R.string.speed_test_please_wait);
            }
        });
    }

    private void showUploadAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Swaps to the upload animation once the download phase has ended.
                loadingImg.setImageResource(R.drawable.speed_test_upload_loading_animlist);
                ((AnimationDrawable) loadingImg.getDrawable()).start();
            }
        });
    }

    /**
     * Returns true only when the router reports status 2, which this loop treats as the end of the
     * download phase. It returns false after showing an error or when the activity is destroyed.
     * Each pass retries the status query and then the result query until each returns 0. Attempts
     * numbered 0 to 3 are allowed, so four failures in a row end the run with that code.
     */
    private boolean runSpeedTestLoop(int retryCount, ProcessDialog dialog) {
        int ec;
        int i, j;
        while (true) {
            for (i = 0; ; i++) {
                ec = RouterSettingsApi.querySpeedTestStatus();
                // Checked after the blocking call, so a destroy that happens during the call is
                // noticed as soon as it returns.
                if (destroyed) {
                    return false;
                }
                if (ec == 0) {
                    break;
                }
                if (i >= 3) {
                    dismissDialogOnce(dialog);
                    showErrorResult(retryCount, ec);
                    return false;
                }
            }

            for (j = 0; ; j++) {
                ec = RouterSettingsApi.querySpeedTestResult();
                if (destroyed) {
                    return false;
                }
                if (ec == 0) {
                    break;
                }
                if (j >= 3) {
                    dismissDialogOnce(dialog);
                    showErrorResult(retryCount, ec);
                    return false;
                }
            }

            // The values read here are the ones the two queries just refreshed inside the router
            // communication object.
            int status = MainApplication.getRouterComm().getSlpIntValue("speedtest", "bandwidth_test_status", "status").getIntValue();
            int downloadSpeed = MainApplication.getRouterComm().getSlpIntValue("speedtest", "bandwidth_test_result", "download_rate").getIntValue();
            speedTestResult.setRtiDownloadSpeed(downloadSpeed);

            // Status 0 or 3 polls again at once with no delay. Status 1 shows the interim download
            // rate and waits one second before the next pass. Status 2 ends the phase. Anything
            // else reads err_code and reports it. The dialog is dismissed on the first answer
            // other than 0 or 3.
            switch (status) {
                case 2:
                    dismissDialogOnce(dialog);
                    return true;
                case 0:
                case 3:
                    continue;
                case 1:
                    dismissDialogOnce(dialog);
                    showDownloadSpeed(AppUtil.formatSpeed(speedUnit, speedTestResult.getRtiDownloadSpeed()));
                    SystemClock.sleep(1000);
                    // This break leaves only the switch; the outer loop then starts the next poll.
                    break;
                default:
                    dismissDialogOnce(dialog);
                    int errCode = MainApplication.getRouterComm().getSlpIntValue("speedtest", "bandwidth_test_result", "err_code").getIntValue();
                    showErrorResult(retryCount, errCode);
                    return false;
            }
        }
    }

    /**
     * Unlike the download loop, a single failed status or result query ends the run here, and the
     * status code is reported first when both fail. Status 2 means upload in progress: the interim
     * rate is shown and the loop waits a second. Status 3 polls again at once, status 4 ends the
     * test, and any other status resets the UI silently.
     */
    private boolean runUploadTest(int retryCount) {
        int ec;
        int j;
        while (true) {
            ec = RouterSettingsApi.querySpeedTestStatus();
            j = RouterSettingsApi.querySpeedTestResult();
            if (destroyed) {
                return false;
            }
            if (ec != 0) {
                showErrorResult(retryCount, ec);
                return false;
            } else if (j != 0) {
                showErrorResult(retryCount, j);
                return false;
            }

            int status = MainApplication.getRouterComm().getSlpIntValue("speedtest", "bandwidth_test_status", "status").getIntValue();
            int uploadSpeed = MainApplication.getRouterComm().getSlpIntValue("speedtest", "bandwidth_test_result", "upload_rate").getIntValue();
            int rtt = MainApplication.getRouterComm().getSlpIntValue("speedtest", "bandwidth_test_result", "rtt").getIntValue();
            speedTestResult.setRtiUploadSpeed(uploadSpeed);
            // The delay comes from the upload-phase result, so it is known only during or after
            // this loop.
            speedTestResult.setRtiNetDelayTime(rtt);

            switch (status) {
                case 2:
                    showUploadSpeed(AppUtil.formatSpeed(speedUnit, speedTestResult.getRtiUploadSpeed()));
                    SystemClock.sleep(1000);
                    break;
                case 4:
                    int errCode = MainApplication.getRouterComm().getSlpIntValue("speedtest", "bandwidth_test_result", "err_code").getIntValue();
                    // showErrorResult returns false for an err_code of 0, so a zero code with the
                    // activity still alive counts as success and shows the final values. A nonzero
                    // code shows the error dialog instead.
                    if (!showErrorResult(retryCount, errCode) && !destroyed) {
                        showTestFinished(AppUtil.formatSpeed(speedUnit, speedTestResult.getRtiUploadSpeed()),
                                String.valueOf(speedTestResult.getRtiNetDelayTime()));
                        return true;
                    }
                    return false;
                case 3:
                    continue;
                default:
                    // No message is shown for an unexpected status; only the idle UI is restored.
                    resetTestUi();
                    return false;
            }
        }
    }

    private void resetTestUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingImg.setImageResource(R.drawable.speed_test_grey);
                startTestBtn.setText(R.string.speed_test_start_test);
                startTestBtn.setEnabled(true);
                usrNoticeCheckbox.setEnabled(true);
                usrNoticeCheckbox.setAlpha(1.0f);
                testing = false;
            }
        });
    }

    /**
     * Returns false and does nothing for code 0, which lets callers pass a router err_code
     * straight through. Otherwise it posts the error UI and returns true at once, before the
     * dialog actually appears.
     */
    private boolean showErrorResult(final int retryCount, final int errCode) {
        if (errCode == 0) {
            return false;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg;

                // Maps each listed code to its string resource; any unlisted code gets the generic
                // unknown message.
                switch (errCode) {
                    case 11:
                        msg = getString(R.string.speed_test_result_stop);
                        break;
                    case -40109:
                        msg = getString(R.string.speed_test_err_router_busy);
                        break;
                    case -40108:
                        msg = getString(R.string.speed_test_err_router_noecho);
                        break;
                    case 2:
                        msg = getString(R.string.speed_test_result_timeout);
                        break;
                    case 4:
                        msg = getString(R.string.speed_test_result_no_response);
                        break;
                    case 3:
                        msg = getString(R.string.speed_test_result_get_mac_fail);
                        break;
                    case 5:
                        msg = getString(R.string.speed_test_result_invalid_msg_format);
                        break;
                    case 6:
                        msg = getString(R.string.speed_test_result_invalid_client_ip);
                        break;
                    case 7:
                        msg = getString(R.string.speed_test_result_match_service_fail);
                        break;
                    case 8:
                        msg = getString(R.string.speed_test_result_connect_service_fail);
                        break;
                    case 9:
                        msg = getString(R.string.speed_test_result_service_busy);
                        break;
                    case 10:
                        msg = getString(R.string.speed_test_result_in_queue_fail);
                        break;
                    default:
                        msg = getString(R.string.speed_test_result_unknown);
                        break;
                }

                // Restores the idle state: grey icon, start button re-enabled, checkbox unlocked,
                // and testing cleared so onDestroy won't send a stop.
                ViewUtils.setViewsVisibility(View.VISIBLE, new View[]{startTestBtn, loadingImg});
                loadingImg.setImageResource(R.drawable.speed_test_grey);

                showMessageDialog(msg);

                startTestBtn.setText(R.string.speed_test_start_test);
                startTestBtn.setEnabled(true);
                usrNoticeCheckbox.setEnabled(true);
                usrNoticeCheckbox.setAlpha(1.0f);

                testing = false;
            }
        });

        return true;
    }

    /**
     * The first argument is the formatted upload rate and the second is the delay; the download
     * rate was already shown when its phase ended.
     */
    private void showTestFinished(final String s, final String s1) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadSpeedTv.setText(s);
                netDelayTv.setText(s1);
                loadingImg.setImageResource(R.drawable.speed_test_grey);
                startTestBtn.setEnabled(true);
                usrNoticeCheckbox.setEnabled(true);
                usrNoticeCheckbox.setAlpha(1.0f);

                startTestBtn.setText(R.string.speed_test_start_test);
                ToastUtil.showToast(R.string.speed_test_saved_to_history);
                testing = false;
            }
        });
    }

    /**
     * Interim and final download values come from the worker thread, so the text is set on the UI
     * thread.
     */
    private void showDownloadSpeed(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadSpeedTv.setText(s);
            }
        });
    }

    /**
     * Used for interim upload values while status 2 repeats in the upload loop.
     */
    private void showUploadSpeed(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadSpeedTv.setText(s);
            }
        });
    }

    /**
     * Called from inside runOnUiThread by showErrorResult. The dialog has a single dismiss button
     * and is skipped once the activity is finishing.
     */
    private void showMessageDialog(String msg) {
        final WarningDialog dialog = new WarningDialog(context);
        dialog.setTitleText(msg);
        dialog.setButtonMode(1);
        dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getMiddleButton().setText(R.string.dialog_known);
        dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }
}
