package com.jaltatia.cloudrouter.activity.devicemanage;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jaltatia.cloudrouter.api.ResultCallback;
import com.jaltatia.cloudrouter.api.RouterRequestApi;
import com.jaltatia.cloudrouter.entity.CloudHyfiExtBean;
import com.jaltatia.cloudrouter.entity.TPException;

import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * One poll of the running scan (hyfi scan_ext_status, whose ext_list holds one {key: extender} map
 * per extender found). The first extenders found end the search and show the list; polls that
 * come back while an add is running are ignored.
 */
class SearchPollTask extends TimerTask implements ResultCallback {
    final HyFiSearchActivity activity;

    SearchPollTask(HyFiSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.searchCount++;
        RouterRequestApi.getScanExtStatus(null, false, null, this);
    }

    @Override
    public void onSuccess(String result) {
        JsonObject reply = JsonParser.parseString(result).getAsJsonObject();
        JsonObject hyfi = reply.getAsJsonObject("hyfi");
        JsonElement found = hyfi == null || !hyfi.has("scan_ext_status") ? null
                : hyfi.getAsJsonObject("scan_ext_status").get("ext_list");
        if (found == null || !found.isJsonArray() || found.getAsJsonArray().size() == 0) {
            return;
        }
        final List<Map<String, CloudHyfiExtBean>> maps = new Gson().fromJson(found,
                new TypeToken<List<Map<String, CloudHyfiExtBean>>>() {
                }.getType());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.searching || activity.adding) {
                    return;
                }
                activity.extMaps = maps;
                activity.foundExts.clear();
                for (Map<String, CloudHyfiExtBean> map : maps) {
                    activity.foundExts.addAll(map.values());
                }
                activity.extAdapter.setData(activity.foundExts);
                activity.stopSearch();
                activity.showNormalLayout();
            }
        });
    }

    @Override
    public void onError(TPException e) {
        // A failed poll is left to the next one or to the timeout.
    }
}
