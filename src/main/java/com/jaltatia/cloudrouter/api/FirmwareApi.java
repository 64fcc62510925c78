package com.jaltatia.cloudrouter.api;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltatia.cloudrouter.entity.CloudRequstHashMap;
import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;
import com.jaltatia.cloudrouter.entity.RouterPlanRuleEntity;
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

    /**
     * The clients' table (hosts_info host_info), one row per client; each row's plan_rule slots are
     * handed on in the older form, one {"<mac without dashes>_plan_rule_<slot>": rule} map per
     * rule held (free slots are left out). Free rows of the table stay null.
     */
    public static void requestHostList(Activity activity, boolean showDlg, String tip, final ApiCallback callback) {
        getTable(activity, showDlg, tip, "hosts_info", "host_info", new AbstractApiCallback<JsonArray>() {
            @Override
            protected void onResponse(ApiResponse<JsonArray> response) {
                for (int h = 0; response.result != null && h < response.result.size(); h++) {
                    if (!response.result.get(h).isJsonObject()) {
                        continue;
                    }
                    JsonObject host = response.result.get(h).getAsJsonObject();
                    JsonArray slots = host.has("plan_rule") && host.get("plan_rule").isJsonArray() ? host.getAsJsonArray("plan_rule") : new JsonArray();
                    JsonArray rules = new JsonArray();
                    for (int i = 0; i < slots.size(); i++) {
                        if (slots.get(i).isJsonObject()) {
                            JsonObject rule = new JsonObject();
                            rule.add(host.get("mac").getAsString().replace("-", "") + "_plan_rule_" + (i + 1), slots.get(i));
                            rules.add(rule);
                        }
                    }
                    host.add("plan_rule", rules);
                }
                ((AbstractApiCallback<?>) callback).onReply(response.error.code, response.result);
            }
        });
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

    /**
     * The time rules of all clients in the older form (see requestHostList), one map per rule.
     */
    public static void getPlanRules(Activity activity, boolean showDlg, String tip, final ApiCallback callback) {
        requestHostList(activity, showDlg, tip, new AbstractApiCallback<JsonArray>() {
            @Override
            protected void onResponse(ApiResponse<JsonArray> response) {
                JsonArray rules = null;
                if (response.result != null) {
                    rules = new JsonArray();
                    for (JsonElement host : response.result) {
                        if (host.isJsonObject()) {
                            rules.addAll(host.getAsJsonObject().getAsJsonArray("plan_rule"));
                        }
                    }
                }
                ((AbstractApiCallback<?>) callback).onReply(response.error.code, rules);
            }
        });
    }

    /**
     * Adds (add true) or changes the time rule named ruleKey ("<mac>_plan_rule_<slot>", as
     * getPlanRules names them): {"method":"add"|"set","hosts_info":{"plan_rule@<mac>:<slot - 1>":rule}}.
     */
    public static void setPlanRule(Activity activity, boolean showDlg, String tip, String ruleKey, RouterPlanRuleEntity rule,
            boolean add, ApiCallback callback) {
        int at = ruleKey.indexOf("_plan_rule_");
        int slot = Integer.parseInt(ruleKey.substring(at + "_plan_rule_".length())) - 1;
        request(activity, showDlg, tip, add ? "add" : "set", "hosts_info", "plan_rule@" + ruleKey.substring(0, at) + ":" + slot,
                rule, null, callback);
    }
}
