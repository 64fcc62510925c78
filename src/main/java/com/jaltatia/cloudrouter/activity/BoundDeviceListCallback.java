package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.Callback;
import com.jaltatia.cloudrouter.entity.CloudDeviceInfoEntity;

import java.util.List;

/**
 * The account's devices for the routers already found on the LAN: each router is then asked
 * whether it has an admin password, and the list is shown.
 */
class BoundDeviceListCallback implements Callback<List<CloudDeviceInfoEntity>> {
    final CloudBindDeviceListViewActivity activity;

    BoundDeviceListCallback(CloudBindDeviceListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceed(List<CloudDeviceInfoEntity> result) {
        activity.deviceList = result;
        for (int i = 0; i < activity.routerList.size(); i++) {
            activity.fetchRouterDetail(i);
        }
        activity.defaultRsp.error_code = 0;
        CloudBindDeviceListViewActivity.postDefaultRsp(activity, activity.defaultRsp, false);
    }

    @Override
    public void onFailed(Exception e) {
        activity.showErrorView();
    }
}
