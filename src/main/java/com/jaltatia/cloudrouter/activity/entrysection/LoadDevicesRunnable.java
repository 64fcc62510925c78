/*
 * Joins two sources before reporting: LAN discovery answers through a callback while the cloud
 * query runs inline, and each counts the shared latch down once. Then each discovered router is
 * authenticated in turn and the shared defaultRsp goes to the handler as MSG_LOADED.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.ListResultCallback;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.api.RouterDiscovery;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.util.CommonUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * One load of the list: the account's devices from the cloud and the routers found on the LAN
 * are the latch's two counts. Then each found router is checked for a password, the client goes
 * back to the cloud, and the result goes to the handler.
 */
class LoadDevicesRunnable implements Runnable {
    final CloudDeviceActivity activity;
    final boolean manual;

    LoadDevicesRunnable(CloudDeviceActivity activity, boolean manual) {
        this.activity = activity;
        this.manual = manual;
    }

    @Override
    public void run() {
        // Any timeout left from an earlier load is cancelled before a new 30-second one is posted,
        // so only one is pending at a time.
        activity.handler.removeCallbacks(activity.timeoutRunnable);
        activity.handler.postDelayed(activity.timeoutRunnable, 30000);
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        RouterDiscovery.discoverRouters(CommonUtils.intToIp(wifiManager.getConnectionInfo().getIpAddress()),
                new ListResultCallback() {
                    @Override
                    public void onSuccess(ArrayList<RouterDiscoverDatagram> result) {
                        activity.discoveredDatagrams = result;
                        activity.latch.countDown();
                    }

                    @Override
                    public void onError(TPException e) {
                        // Counting down on error as well keeps the wait from blocking for its full
                        // 10 seconds when discovery fails.
                        activity.latch.countDown();
                    }
                });

        ArrayList<CloudDeviceInfoBean> devices = new ArrayList<CloudDeviceInfoBean>();
        activity.defaultRsp.error_code = CloudApi.getAllRouterDevices(null, null, devices);
        // A failed query leaves cloudDevices as it was, but its code still lands in defaultRsp for
        // the handler to show.
        if (activity.defaultRsp.error_code == 0) {
            activity.cloudDevices = devices;
        }
        activity.latch.countDown();
        try {
            // The wait returns after 10 seconds even if a count is still outstanding; its result
            // is not checked and the run goes on.
            activity.latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        for (int i = 0; activity.discoveredDatagrams != null && i < activity.discoveredDatagrams.size(); i++) {
            activity.checkAuthentication(i);
        }
        MainApplication.getRouterComm().setCloudConnectionType(1);
        // arg1 1 marks a manual load, which the handler callback turns into stopping the
        // pull-to-refresh.
        activity.handler.obtainMessage(CloudDeviceHandlerCallback.MSG_LOADED, manual ? 1 : 0, 0,
                activity.defaultRsp).sendToTarget();
    }
}
