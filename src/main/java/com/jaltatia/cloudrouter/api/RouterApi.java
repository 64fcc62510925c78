package com.jaltatia.cloudrouter.api;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.InstallationId;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Router and cloud requests of the older screens: discovery, login and the router's details.
 */
public class RouterApi {

    /**
     * UDP discovery from the phone's address ip; the callback gets the routers that answered, or
     * null on failure, on a pool thread.
     */
    public static void discoverRouters(String ip, final SdkCallback<ArrayList<RouterDiscoverDatagram>> callback) {
        RouterDiscovery.discoverRouters(ip, new ListResultCallback() {
            @Override
            public void onSuccess(ArrayList<RouterDiscoverDatagram> result) {
                callback.onResult(result);
            }

            @Override
            public void onError(TPException e) {
                callback.onResult(null);
            }
        });
    }
    /**
     * Asks the router at ip on the LAN whether it has an admin password; the callback gets 1 when
     * it has and 0 otherwise, on the calling thread. The client is left on the LAN at that ip.
     */
    public static void getRouterDetail(String ip, SdkCallback<Integer> callback) {
        MainApplication.getRouterComm().setSlpRouterIP(ip);
        MainApplication.getRouterComm().setCloudConnectionType(0);
        int initialized = 0;
        // An unauthenticated query is refused (-40401); its inner code -40405 means no password yet.
        if (RouterSettingsApi.queryNetworkSys() == -40401
                && MainApplication.getRouterComm().getSlpIntValue("authentication", "data", "code").getIntValue() != -40405) {
            initialized = 1;
        }
        callback.onResult(initialized);
    }

    /**
     * The cloud account the router is bound to (cloud_config bind: username), on a pool thread.
     */
    public static void requestCloudInfo(Activity activity, boolean showDlg, String tip, final Callback<JSONObject> callback) {
        FirmwareApi.getCloudInfo(activity, showDlg, tip, new AbstractApiCallback<JsonObject>() {
            @Override
            protected void onResponse(ApiResponse<JsonObject> response) {
                if (response.error.code != 0 || response.result == null) {
                    callback.onFailed(new TPException(response.error.code, CommonUtils.getErrorMessage(response.error.code)));
                    return;
                }
                try {
                    callback.onSucceed(new JSONObject(response.result.toString()));
                } catch (JSONException e) {
                    callback.onFailed(e);
                }
            }
        });
    }

    /**
     * Signs in to the cloud account; on success the account and its token are kept. The callback
     * gets the error code on a pool thread.
     */
    public static void loginCloudAccount(final String account, final String password, final ApiCallback callback) {
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int ec = CloudApi.loginAccount(account, password, "WirelessRouter_AndroidPhone",
                        InstallationId.getInstallationId());
                if (ec == 0) {
                    PreferenceHelper.setUserEmail(account);
                    PreferenceHelper.setCloudAccessToken(MainApplication.getRouterComm().getToken());
                } else {
                    PreferenceHelper.clearCloudAccessToken();
                }
                ((AbstractApiCallback<?>) callback).onReply(ec, null);
            }
        });
    }

    /**
     * Logs in to the stored router on the LAN with its admin password; on success the router's
     * token is kept. The callback gets the error code on a pool thread.
     */
    public static void loginAdmin(Activity activity, boolean showDlg, String tip, final String password,
            final ApiCallback callback) {
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MainApplication.getRouterComm().setSlpRouterIP(PreferenceHelper.getRouterIp(""));
                MainApplication.getRouterComm().setCloudConnectionType(0);
                int ec = RouterSettingsApi.loginWithPassword(password);
                if (ec == 0) {
                    PreferenceHelper.saveAccessToken("com_jaltatia_preference_router",
                            MainApplication.getRouterComm().getToken());
                }
                ((AbstractApiCallback<?>) callback).onReply(ec, null);
            }
        });
    }

    /**
     * Loads the router's module spec and keeps it as the app's; the callback gets it, or null on
     * failure, on a pool thread.
     */
    public static void getRouterInfo(Activity activity, boolean showDlg, String tip, final SdkCallback<ModuleSpecEntity> callback) {
        FirmwareApi.getModuleSpec(activity, showDlg, tip, new AbstractApiCallback<ModuleSpecEntity>() {
            @Override
            protected void onResponse(ApiResponse<ModuleSpecEntity> response) {
                if (response.error.code == 0 && response.result != null) {
                    MainApplication.setModuleSpec(response.result);
                    callback.onResult(response.result);
                } else {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Connects to the stored router on the LAN and asks whether it has an admin password, as
     * getRouterDetail does, on a pool thread.
     */
    public static void connectDevice(final SdkCallback<Integer> callback) {
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                getRouterDetail(PreferenceHelper.getRouterIp(""), callback);
            }
        });
    }
}
