package com.jaltatia.cloudrouter.api;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltatia.cloudrouter.entity.CloudRequstHashMap;
import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;
import com.jaltatia.cloudrouter.entity.TPException;

/**
 * Requests of the older screens to the router's JSON API (directly, or through the cloud when
 * logged in there). Each hands the replied section to an AbstractApiCallback on a pool thread.
 */
public class FirmwareApi {

    /**
     * Sends {"method":method,"module":{key:value}} and passes reply.module.section (or the whole
     * module when section is null) to the callback.
     */
    static void request(Activity activity, boolean showDlg, String tip, String method, final String module,
            String key, Object value, final String section, final ApiCallback callback) {
        CloudRequstHashMap params = new CloudRequstHashMap();
        CloudRequstHashMap moduleParams = new CloudRequstHashMap();
        moduleParams.put(key, value);
        params.put(module, moduleParams);
        params.put("method", method);
        RouterRequestApi.sendRequest(activity, showDlg, tip, params, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                JsonObject reply = JsonParser.parseString(result).getAsJsonObject();
                JsonElement data = reply.get(module);
                if (data != null && data.isJsonObject() && section != null) {
                    data = data.getAsJsonObject().get(section);
                }
                ((AbstractApiCallback<?>) callback).onReply(reply.get("error_code").getAsInt(), data);
            }

            @Override
            public void onError(TPException e) {
                ((AbstractApiCallback<?>) callback).onReply(e.getErrorCode(), null);
            }
        });
    }

    static void get(Activity activity, boolean showDlg, String tip, String module, String section, ApiCallback callback) {
        request(activity, showDlg, tip, "get", module, "name", section, section, callback);
    }

    static void getTable(Activity activity, boolean showDlg, String tip, String module, String table, ApiCallback callback) {
        request(activity, showDlg, tip, "get", module, "table", table, table, callback);
    }

    public static void getWanStatus(Activity activity, boolean showDlg, String tip, ApiCallback callback) {
        get(activity, showDlg, tip, "network", "wan_status", callback);
    }

    public static void getModuleSpec(Activity activity, boolean showDlg, String tip, ApiCallback callback) {
        get(activity, showDlg, tip, "function", "module_spec", callback);
    }

    /** The clients' table (hosts_info host_info), one row per client. */
    public static void requestHostList(Activity activity, boolean showDlg, String tip, ApiCallback callback) {
        getTable(activity, showDlg, tip, "hosts_info", "host_info", callback);
    }

    /** Sends a client's name, block state and bandwidth limits (do hosts_info set_host_info). */
    public static void setHostInfo(Activity activity, boolean showDlg, String tip, RouterHostInfoEntity host, ApiCallback callback) {
        CloudRequstHashMap info = new CloudRequstHashMap();
        info.put("mac", host.mac);
        info.put("is_blocked", host.blocked);
        info.put("name", host.hostname);
        info.put("up_limit", host.up_limit);
        info.put("down_limit", host.down_limit);
        request(activity, showDlg, tip, "do", "hosts_info", "set_host_info", info, null, callback);
    }
}
