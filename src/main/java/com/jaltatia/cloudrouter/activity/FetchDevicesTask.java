/*
 * Fills the bound-device list from two sources. A LAN router discovery stores routerList from its
 * callback, and a blocking cloud query stores deviceList when its error code is 0. Each source
 * counts down the activity's shared latch once. The task waits up to ten seconds for both, then
 * hands defaultRsp and the refresh flag to postDefaultRsp.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.RouterApi;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.api.SdkCallback;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.entity.CloudDeviceInfoEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One load of the list: the account's devices from the cloud and the routers found on the LAN
 * are the latch's two counts; the result is then shown.
 */
class FetchDevicesTask implements Runnable {
    final CloudBindDeviceListViewActivity activity;
    final boolean isRefreshing;

    FetchDevicesTask(CloudBindDeviceListViewActivity activity, boolean isRefreshing) {
        this.activity = activity;
        this.isRefreshing = isRefreshing;
    }

    @Override
    public void run() {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The phone's Wi-Fi IPv4 address, which WifiManager reports as an int, is turned into
        // dotted text and given to the discovery.
        RouterApi.discoverRouters(CommonUtils.intToIp(wifiManager.getConnectionInfo().getIpAddress()),
                new SdkCallback<ArrayList<RouterDiscoverDatagram>>() {
                    @Override
                    public void onResult(ArrayList<RouterDiscoverDatagram> result) {
                        activity.routerList = result;
                        activity.latch.countDown();
                    }
                });
        ArrayList<CloudDeviceInfoBean> devices = new ArrayList<CloudDeviceInfoBean>();
        // The cloud call fills devices in place and returns an error code. That code is kept in
        // the shared response even on failure, so postDefaultRsp can report it.
        activity.defaultRsp.error_code = CloudApi.getAllRouterDevices(null, null, devices);
        if (activity.defaultRsp.error_code == 0) {
            Gson gson = new Gson();
            // Gson converts the beans to entities by writing them to a JSON tree and reading it
            // back, which copies fields whose names match.
            activity.deviceList = gson.fromJson(gson.toJsonTree(devices),
                    new TypeToken<List<CloudDeviceInfoEntity>>() { }.getType());
        }
        // This count-down happens whatever the cloud result, so only the discovery decides how
        // long the wait below lasts.
        activity.latch.countDown();
        try {
            // If discovery has not answered within ten seconds, the list is posted with routerList
            // as it stood. The boolean that await returns is ignored.
            activity.latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        CloudBindDeviceListViewActivity.postDefaultRsp(activity, activity.defaultRsp, isRefreshing);
    }
}
