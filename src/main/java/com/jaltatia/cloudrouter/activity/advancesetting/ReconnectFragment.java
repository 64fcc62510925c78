/*
 * Shows a progress dialog while the phone tries to rejoin the router's Wi-Fi network, using the
 * SSID, BSSID, network id, expected offline time and reconnect type read from the fragment
 * arguments in onCreate. onViewCreated fetches the Wi-Fi and connectivity services and starts one
 * background thread. That thread repeatedly asks WifiManager to enable and reconnect the saved
 * network and pushes a percentage to the UI thread. Once Wi-Fi reports connected after the offline
 * time, checkCurrentWifi, reached through ensureLocationReady, compares the current SSID or BSSID
 * with the router's and either finishes with success or calls onReconnectFailed. A failure sets
 * reconnectFailed, after which a resume or a Wi-Fi connectivity broadcast triggers another check,
 * and onDestroy stops the thread through the lock-guarded finished flag and an interrupt.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.ReconnectFailedActivity;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.reactnative.componententry.TPRctIPV6Activity;
import com.jaltatia.reactnative.componententry.TPRctRouterTopoActivity;

import java.util.concurrent.locks.ReentrantLock;

public class ReconnectFragment extends BaseProgressDialogFragment {
    private String routerSsid;
    private String routerBssid;
    private long startTimeMillis;

    /**
     * Saved network id to re-enable; it is -1 when the argument is absent, which makes the loop
     * give up once the offline time has passed.
     */
    private int networkId;
    private int reconnectType;
    /**
     * Expected router offline time in milliseconds; the argument is in seconds with a default of
     * 30, giving 30000.
     */
    private int offlineTimeMillis;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    /**
     * Guards finished between the reconnect thread and onDestroy; reconnectFailed is read and
     * written without it.
     */
    private ReentrantLock lock;
    private boolean finished;
    private boolean reconnectFailed = false;

    /**
     * Reuses any fragment already registered under tag; arguments are set only on a new one. It is
     * added only when not yet added and the activity is not finishing. commitAllowingStateLoss lets
     * the add go through even after state has been saved.
     */
    public static ReconnectFragment show(Activity activity, String tag, Bundle bundle) {
        FragmentManager fm = activity.getFragmentManager();
        ReconnectFragment frag = (ReconnectFragment) fm.findFragmentByTag(tag);
        if (frag == null) {
            frag = ReconnectFragment.newInstance();
            frag.setArguments(bundle);
        }
        if (!activity.isFinishing() && !frag.isAdded()) {
            fm.beginTransaction().add(frag, tag).commitAllowingStateLoss();
        }
        return frag;
    }

    /**
     * Defers checkCurrentWifi to the callback handed to ensureLocationReady; used by the reconnect
     * thread, onResume and the connectivity receiver.
     */
    private void requestWifiCheck() {
        ensureLocationReady(new Clearable() {
            @Override
            public void clear() {
                checkCurrentWifi();
            }
        });
    }

    /**
     * Single reconnect worker started from onViewCreated: after the first 4 s wait, passes run 6 s
     * apart and elapsed time counts from startTimeMillis. With a 30 s offline time it reports
     * failure at about 150 s unless Wi-Fi connects first.
     */
    private Thread reconnectThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                // An interrupt during this first 4 s wait is logged and ends the thread.
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            // Cleared under the lock, so only a later write from onDestroy ends the loop.
            lock.lock();
            finished = false;
            lock.unlock();
            startTimeMillis = System.currentTimeMillis();
            while (true) {
                updateProgress();
                NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                lock.lock();
                if (finished) {
                    lock.unlock();
                    break;
                }
                lock.unlock();
                // No Wi-Fi network info leaves the loop, which then reports failure.
                if (info == null) break;
                if (System.currentTimeMillis() - startTimeMillis < offlineTimeMillis) {
                    // Only the first pass falls inside 5 s because passes are 6 s apart; it drops
                    // the current link and enables networkId with attemptConnect true, which
                    // disables the other saved networks.
                    if ((System.currentTimeMillis() - startTimeMillis) < 5000) {
                        wifiManager.disconnect();
                        wifiManager.enableNetwork(networkId, true);
                    } else {
                        // Until the offline time passes, the network is re-enabled and reconnected
                        // on each pass; the results are only logged.
                        boolean b = wifiManager.enableNetwork(networkId, true);
                        boolean c = wifiManager.reconnect();
                        LogUtil.debugWithTag(TAG, "####2222 Reconnect network id " + networkId + " enableResult " + b + " reconnectResult " + c);
                    }
                } else {
                    // Give up two minutes after the expected offline time has passed
                    if ((System.currentTimeMillis() - startTimeMillis) > (120000 + offlineTimeMillis)) {
                        onReconnectFailed();
                        return;
                    }
                    if (System.currentTimeMillis() - startTimeMillis > offlineTimeMillis) {
                        // Only types 3 and 4 change the dialog text here; other types keep the
                        // current message.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (reconnectType == 3) {
                                        setMessageRes(R.string.setting_reconnect_wifi_reboot_finish);
                                    }
                                    if (reconnectType == 4) {
                                        setMessageRes(R.string.setting_reconnect_wifi_reset_finish);
                                    }
                                }
                            });
                        }
                    }
                    LogUtil.debugWithTag(TAG, "Router SSID " + routerSsid);
                    // Connected Wi-Fi hands over to checkCurrentWifi and ends this thread,
                    // whatever that check decides.
                    if (info.isConnected()) {
                        requestWifiCheck();
                        return;
                    } else {
                        // Without a known network id there is nothing to re-enable, so the loop
                        // exits and failure is reported.
                        if (networkId != -1) {
                            boolean b = wifiManager.enableNetwork(networkId, true);
                            boolean c = wifiManager.reconnect();
                            LogUtil.debugWithTag(TAG, "#### Reconnect network id " + networkId + " enableResult " + b + " reconnectResult " + c);
                        } else {
                            break;
                        }
                    }
                }
                // An interrupt during this pause, as sent by onDestroy, ends the thread without
                // reporting failure.
                try {
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            onReconnectFailed();
        }
    });

    /**
     * Succeeds when the current SSID matches routerSsid through CommonUtils.equalsIgnoreQuotes or
     * the BSSID equals routerBssid; any other network reports failure.
     */
    private void checkCurrentWifi() {
        WifiInfo info = wifiManager.getConnectionInfo();
        LogUtil.debugWithTag(TAG, "#### checkCurrentWifi SSID " + info.getSSID() + " discover SSID " + routerSsid);
        if (CommonUtils.equalsIgnoreQuotes(info.getSSID(), routerSsid, true, false)
                || (info.getBSSID() != null && info.getBSSID().equals(routerBssid))) {
            LogUtil.debugWithTag(TAG, "#### Reconnect Success");
            updateProgress();
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setMessageRes(R.string.setting_reconnect_success);
                    }
                });
            }
            // The 800 ms pause sits between posting the success text and notifying the host
            // activity and dismissing.
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                return;
            }
            // Host activities of these two types are notified before the dialog is dismissed.
            if (getActivity() instanceof TPRctRouterTopoActivity) {
                ((TPRctRouterTopoActivity) getActivity()).notifyRebootDone();
            }
            if (getActivity() instanceof TPRctIPV6Activity) {
                ((TPRctIPV6Activity) getActivity()).notifyIpv6Reboot();
            }

            setCancelledAndDismiss(false);

            // Only types 3 and 6 restart the app flow after a success.
            if (reconnectType == 3 ||
                    reconnectType == 6) {
                AppUtil.restartInitAppType10(getActivity());
            }
        } else {
            onReconnectFailed();
        }
    }

    private void startReconnectThread() {
        reconnectThread.start();
    }

    /**
     * Acts only after a failure, when the active network is Wi-Fi; it is registered in onResume
     * and unregistered in onPause.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (reconnectFailed) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    requestWifiCheck();
                }
            }
            LogUtil.debugWithTag(TAG, "SettingReconnect connectivity change ");
        }
    };

    private void showReconnectFailed() {
        Intent intent = new Intent(getActivity(), ReconnectFailedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public static ReconnectFragment newInstance() {
        ReconnectFragment fragment = new ReconnectFragment();
        return fragment;
    }

    public static final String TAG = ReconnectFragment.class.getName();

    /**
     * Called from the reconnect thread or a failed check. Type 1 opens ReconnectFailedActivity;
     * every other type shows the failure text, dismisses, toasts and restarts the app flow.
     * reconnectFailed is set even when the activity is gone.
     */
    private void onReconnectFailed() {
        reconnectFailed = true;
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (reconnectType == 1) {
                        showReconnectFailed();
                    } else {
                        setMessageRes(R.string.setting_reconnect_failed);
                        setCancelledAndDismiss(true);
                        ToastUtil.showErrorToast(R.string.setting_reconnect_failed);
                        AppUtil.restartInitAppType8(getActivity());
                    }
                }
            });
        }
    }

    /**
     * Percentage is elapsed time over offlineTimeMillis plus 120 s, the same limit at which the
     * thread gives up; with 30 s offline, 75 s elapsed shows 50.
     */
    private void updateProgress() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageView.setText(String.format(getString(R.string.auto_reconnecting_progress), (System
                            .currentTimeMillis() - startTimeMillis) * 100 / (offlineTimeMillis + 120000)));
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type defaults to 1, which on failure opens ReconnectFailedActivity instead of
        // dismissing.
        reconnectType = getArguments().getInt("reconnect_type", 1);
        routerSsid = getArguments().getString("ssid");
        getArguments().getString("passwd");
        routerBssid = getArguments().getString("bssid");
        offlineTimeMillis = getArguments().getInt("offline_time", 30) * 1000;
        networkId = getArguments().getInt("wifimanager_netid", -1);
        lock = new ReentrantLock();
    }

    @Override
    public void onDestroy() {
        lock.lock();
        finished = true;
        lock.unlock();
        // finished stops the loop at its next check, and interrupt cuts short whichever sleep is
        // running.
        reconnectThread.interrupt();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reconnectFailed) {
            requestWifiCheck();
        }
        // Only broadcasters holding this permission can deliver the connectivity action to the
        // receiver.
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                "com.jaltatia.permission.SEND_PUSH_MSG", null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        setMessageRes(R.string.auto_reconnecting);
        setBackEnabled(false);
        setMessage(getString(R.string.router_reconnect_doing));
        connectivityManager = (ConnectivityManager) getActivity().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Both services are fetched before the thread starts, since the loop uses them.
        startReconnectThread();
    }
}
