package com.jaltatia.cloudrouter.api;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Router requests of the older screens: discovery and login.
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
        FirmwareApi.get(activity, showDlg, tip, "cloud_config", "bind", new AbstractApiCallback<JsonObject>() {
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
}
