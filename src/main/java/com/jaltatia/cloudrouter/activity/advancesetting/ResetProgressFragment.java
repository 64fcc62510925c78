/*
 * Requests a router reset behind a progress dialog, then counts down the wait time reported by the
 * router before restarting the app flow. onStart calls beginReset once; its callback from
 * ensureLocationReady runs requestReset. requestReset calls RouterSettingsApi.resetSystem2 on
 * SingleThreadPool and posts the result back to the main thread. A zero result clears stored
 * credentials and starts a one-second tick on progressHandler, which moves elapsedSeconds toward
 * totalWaitSeconds and shows the percentage. Other results show an error or a retry dialog.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.ActivityHandler;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

public class ResetProgressFragment extends BaseProgressDialogFragment {
    private int totalWaitSeconds; // total wait seconds
    private int elapsedSeconds; // elapsed seconds
    private WifiManager wifiManager;

    /**
     * Reuses a fragment already registered under tag, with no arguments; it is added only when the
     * activity is not finishing and it is not yet added.
     */
    public static ResetProgressFragment show(Activity activity, String tag) {
        FragmentManager fm = activity.getFragmentManager();
        ResetProgressFragment frag = (ResetProgressFragment) fm.findFragmentByTag(tag);
        if (frag == null) {
            frag = ResetProgressFragment.newInstance();
        }
        if (!activity.isFinishing() && !frag.isAdded()) {
            fm.beginTransaction().add(frag, tag).commitAllowingStateLoss();
        }
        return frag;
    }

    // 访问设备，请求重置
    private void requestReset() {
        // The dialog's confirm action is this same task, so confirming after a -1 result runs the
        // reset request again.
        final SingleInstanceDialog dialog = ViewUtils.createFragmentDialog(this);
        Runnable task = new Runnable() {
            // 子线程访问
            @Override
            public void run() {
                final int resultCode = RouterSettingsApi.resetSystem2();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Message msg;
                        // On 0, the stop-service broadcast and token clearing happen before the
                        // router's wait_time is read as the countdown length.
                        if (resultCode == 0) {
                            // Stop service.
                            MainApplication.sendStopServiceBroadcast();


                            PreferenceHelper.clearRouterAccessToken();

                            msg = new Message();
                            msg.what = 0;
                            msg.arg1 = MainApplication.getRouterComm().getSlpIntValue("system", "null", "wait_time")
                                    .getIntValue();

                        } else if (resultCode == -1) {
                            // A -1 result shows the retry dialog and sends no message, so no
                            // countdown starts.
                            dialog.show();
                            return;
                        } else {
                            // Any other code shows a dialog and sends message 1 with its error
                            // text, which toasts and dismisses.
                            MainApplication.showCustomDialog(getActivity(), resultCode);
                            msg = new Message();
                            msg.what = 1;
                            msg.obj = CommonUtils.getErrorMessage(resultCode);
                        }
                        progressHandler.sendMessage(msg);
                    }
                });
            }
        };
        dialog.setConfirmAction(task);
        SingleThreadPool.getExecutor().execute(task);
    }

    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new ActivityHandler(getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 starts the countdown, 1 reports an error, 3 dismisses and restarts after 2
            // s, and 4 is the one-second tick.
            switch (msg.what) {
                case 0:
                    totalWaitSeconds = msg.arg1;
                    progressHandler.sendMessageDelayed(progressHandler.obtainMessage(4), 1000);
                    RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
                    // Saved auto-login and password for the current device's MAC are cleared, and
                    // the username only when connectMode is 2.
                    PreferenceHelper.setRouterBoolean(device.mac + "autoLogin", false);
                    PreferenceHelper.setRouterString(device.mac + "password", null);
                    if(MainApplication.connectMode == 2) {
                        PreferenceHelper.putRouterString2(device.mac + "username", null);
                    }
                    break;
                case 1:
                    ToastUtil.showErrorToast(msg.obj.toString());
                    dismiss();
                    break;
                case 3:
                    progressHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            AppUtil.restartInitAppType10(getActivity());
                        }
                    }, 2000);
                    break;
                case 4:
                    // With wait_time 60, the first tick shows 1, the thirtieth 50 and the sixtieth
                    // 100, and the tick after that dismisses and restarts. A wait of 0 takes the
                    // else branch at once, so the division never sees zero.
                    if (elapsedSeconds < totalWaitSeconds) {
                        elapsedSeconds++;
                        setMessage(String.format(getString(R.string.router_resetting_progressing),
                                elapsedSeconds * 100 / totalWaitSeconds));
                        progressHandler.sendMessageDelayed(progressHandler.obtainMessage(4), 1000);
                    } else {
                        dismiss();
                        AppUtil.restartInitAppType10(getActivity());
                    }
                    break;
            }
        }
    };

    public static final String TAG = ResetProgressFragment.class.getSimpleName();

    public static ResetProgressFragment newInstance() {
        ResetProgressFragment fragment = new ResetProgressFragment();
        return fragment;
    }

    protected void beginReset() {
        ensureLocationReady(new Clearable() {
            @Override
            public void clear() {
                buildDefaultSsid();
                requestReset();
            }
        });
    }

    private void buildDefaultSsid() {
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.getConnectionInfo().getBSSID();
        String mac = PreferenceHelper.getRouterMac(null);
        if (mac != null) {
            if (MainApplication.getRouterComm().isFeatureSupported(18)) {
                String result = "ExampleVendor_HyFi_" + mac.substring(mac.length() - 2).toUpperCase();
            } else {
                String result = "ExampleVendor_" + mac.substring(mac.length() - 5).replace("-", "").toUpperCase();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // busy is set after the first start, so later onStart calls do not begin another reset.
        if (!busy) {
            beginReset();
            busy = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        setMessageRes(R.string.router_resetting_progress);
        setBackEnabled(false);
        setMessage(getString(R.string.router_reset_doing));
    }
}
