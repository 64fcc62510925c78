package com.jaltatia.cloudrouter.api;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.entity.CloudDeviceInfoEntity;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests of the signed-in cloud account, run on a pool thread through CloudApi.
 */
public class CloudAccountApi {

    /**
     * All devices bound to the account; the callback runs on the pool thread.
     */
    public static void getBoundDeviceList(Activity activity, boolean showDlg, String tip,
            final Callback<List<CloudDeviceInfoEntity>> callback) {
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<CloudDeviceInfoBean> devices = new ArrayList<CloudDeviceInfoBean>();
                int ec = CloudApi.getAllRouterDevices(null, null, devices);
                if (ec != 0) {
                    callback.onFailed(new TPException(ec, CommonUtils.getErrorMessage(ec)));
                    return;
                }
                Gson gson = new Gson();
                List<CloudDeviceInfoEntity> result = gson.fromJson(gson.toJsonTree(devices),
                        new TypeToken<List<CloudDeviceInfoEntity>>() { }.getType());
                callback.onSucceed(result);
            }
        });
    }

    /**
     * The newest app version the cloud names, kept in PreferenceHelper (code, name, log, address);
     * the callback gets the error code on the pool thread.
     */
    public static void requestBootupInfo(Activity activity, boolean showDlg, String tip, final ApiCallback callback) {
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int ec = CloudApi.getNewestAppVersion();
                if (ec == 0) {
                    PreferenceHelper.setAppVersionCode(MainApplication.getRouterComm().getCloudIntValue("getNewestAppVersionWithPlatform", "versionCode").getIntValue());
                    PreferenceHelper.setAppVersionName(MainApplication.getRouterComm().getCloudStringValue("getNewestAppVersionWithPlatform", "versionName").getStringValue());
                    PreferenceHelper.setAppVersionLog(MainApplication.getRouterComm().getCloudStringValue("getNewestAppVersionWithPlatform", "versionLog").getStringValue());
                    PreferenceHelper.setAppVersionUrl(MainApplication.getRouterComm().getCloudStringValue("getNewestAppVersionWithPlatform", "appUrl").getStringValue());
                }
                ((AbstractApiCallback<?>) callback).onReply(ec, null);
            }
        });
    }
}
