package com.jaltatia.cloudrouter.activity.devicemanage;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jaltatia.cloudrouter.api.ResultCallback;
import com.jaltatia.cloudrouter.api.RouterRequestApi;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.entity.WifiSonBean;

import java.util.List;
import java.util.Map;

/**
 * Reads the devices the router's scan found (hyfi scan_ext_status, whose ext_list holds one
 * {key: device} map per device). The first ones found end the search and are listed; reads that
 * come back while a device is being connected are ignored.
 */
class LoadDevicesTask implements Runnable, ResultCallback {
    final WifiSonSearchActivity activity;

    LoadDevicesTask(WifiSonSearchActivity activity) {
        this.activity = activity;
    }

    public void run() {
        RouterRequestApi.getScanExtStatus(null, false, null, this);
    }

    @Override
    public void onSuccess(String result) {
        JsonObject hyfi = JsonParser.parseString(result).getAsJsonObject().getAsJsonObject("hyfi");
        JsonElement found = hyfi == null || !hyfi.has("scan_ext_status") ? null
                : hyfi.getAsJsonObject("scan_ext_status").get("ext_list");
        if (found == null || !found.isJsonArray()) {
            return;
        }
        final List<Map<String, WifiSonBean>> maps = new Gson().fromJson(found,
                new TypeToken<List<Map<String, WifiSonBean>>>() {
                }.getType());
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (activity.connecting) {
                    return;
                }
                activity.foundDevices.clear();
                for (Map<String, WifiSonBean> map : maps) {
                    activity.foundDevices.addAll(map.values());
                }
                activity.adapter.setDevices(activity.foundDevices);
                if (!activity.foundDevices.isEmpty() && activity.searching) {
                    activity.stopSearching();
                    activity.showNormalLayout();
                }
            }
        });
    }

    @Override
    public void onError(TPException e) {
        // A failed read is left to the next one or to the timeout.
    }
}
