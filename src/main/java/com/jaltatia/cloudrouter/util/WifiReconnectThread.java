/*
 * Background thread that tries to put the device back on the Wi-Fi network it was on when the
 * thread was created, and reports the outcome to a ReconnectListener. The constructor records that
 * network's id, SSID and BSSID; run then polls in reconnectLoop, first disconnecting, then
 * re-enabling and reconnecting the recorded network until timeoutMs has passed. Once past the
 * timeout, a connected Wi-Fi is checked against the recorded SSID or BSSID by verifyConnection,
 * while a disconnected one or network id -1 fails. Listener callbacks run on the looping thread.
 */
package com.jaltatia.cloudrouter.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.concurrent.locks.ReentrantLock;

public class WifiReconnectThread extends Thread {
    private static final String TAG = WifiReconnectThread.class.getName();
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private ReentrantLock lock = new ReentrantLock();

    private int networkId;
    private String targetBssid;
    private String targetSsid;

    private int timeoutMs;
    private ReconnectListener listener;

    private boolean running;
    private boolean stopRequested;

    public WifiReconnectThread(Context context, ReconnectListener listener, int timeoutMs) {
        this.listener = listener;
        this.timeoutMs = timeoutMs;

        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Recorded at construction, so the thread must be created while still on the target
        // network.
        captureTargetNetwork();
        running = true;
    }

    private void verifyConnection() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        LogUtil.debugWithTag(TAG, "BSSID " + wifiInfo.getSSID() + " discover BSSID " + targetSsid);
        // Succeeds if the current SSID equals the stored SSID, with quotes stripped from both,
        // or if the BSSIDs are equal.
        if (CommonUtils.equalsIgnoreQuotes(wifiInfo.getSSID(), targetSsid, true, true)
                || (targetBssid != null && targetBssid.equals(wifiInfo.getBSSID()))) {
            notifyReconnectSuccess();
        } else {
            notifyReconnectFailed();
        }
    }

    public void captureTargetNetwork() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        targetBssid = wifiManager.getConnectionInfo().getBSSID();
        targetSsid = wifiInfo.getSSID();
        networkId = wifiInfo.getNetworkId();
    }

    /**
     * Read at each poll, so a change applies from the next pass.
     */
    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void setListener(ReconnectListener listener) {
        this.listener = listener;
    }

    public void notifyReconnectFailed() {
        LogUtil.debugWithTag(TAG, "Reconnect failed");
        if (null != listener) {
            listener.onReconnectFailed();
        }
    }

    public void notifyReconnectSuccess() {
        LogUtil.debugWithTag(TAG, "Reconnect Success");
        if (null != listener) {
            listener.onReconnectSuccess();
        }
    }

    /**
     * Polls every 6 seconds. It ends on a stop request, missing Wi-Fi info, the timeout passing,
     * networkId -1, or an interrupt.
     */
    public void reconnectLoop() {
        lock.lock();
        stopRequested = false;
        lock.unlock();

        // Example with timeoutMs 20000: the pass at about 0 s disconnects, those at 6, 12 and 18 s
        // re-enable and reconnect, and the one at about 24 s decides the result. A timeoutMs of 0
        // decides on the first pass without disconnecting.
        long start = System.currentTimeMillis();
        // running is only ever set true, so the loop ends only through one of the breaks below.
        while (running) {
            boolean enableResult;
            boolean reconnectResult;

            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            lock.lock();
            if (stopRequested) {
                lock.unlock();
                notifyReconnectFailed();
                break;
            } else {
                lock.unlock();
            }

            // Check if connected to Network
            if (null == wifiNetworkInfo) {
                notifyReconnectFailed();
                break;
            }

            // Check if timeout
            long currentDuration = System.currentTimeMillis() - start;
            long checkDuration = timeoutMs;
            long elapsed = System.currentTimeMillis() - start;
            if (currentDuration >= checkDuration) {
                // Only when elapsed is strictly past timeoutMs does a disconnected Wi-Fi fail; at
                // exactly timeoutMs it falls through to another reconnect attempt.
                if (elapsed > timeoutMs && !wifiNetworkInfo.isConnected()) {
                    notifyReconnectFailed();
                    break;
                }

                LogUtil.debugWithTag(TAG, "Router SSID " + targetSsid);
                if (wifiNetworkInfo.isConnected()) {
                    verifyConnection();
                    break;
                } else if (networkId == -1) {
                    notifyReconnectFailed();
                    break;
                }
                enableResult = wifiManager.enableNetwork(networkId, true);
                reconnectResult = wifiManager.reconnect();
                LogUtil.debugWithTag(TAG, "Reconnect network id " + networkId + " enableResult " + enableResult +
                        " reconnectResult " + reconnectResult);
            } else if (elapsed < 5000) {
                // With a 6 s sleep between passes, at most the first pass falls here and drops the
                // current link.
                wifiManager.disconnect();
            } else {
                wifiManager.enableNetwork(networkId, true);
                wifiManager.reconnect();
            }
            try {
                Thread.sleep(6000);
            } catch (InterruptedException e) {
                // An interrupt ends the loop without calling the listener.
                break;
            }
        }
    }

    @Override
    public void run() {
        // Starting the thread runs the loop on it; calling reconnectLoop directly would block the
        // caller for the whole polling span.
        reconnectLoop();
    }

    /**
     * Each ending of the loop other than an interrupt calls one of these once, if a listener is
     * set.
     */
    public interface ReconnectListener {
        void onReconnectSuccess();

        void onReconnectFailed();
    }
}
