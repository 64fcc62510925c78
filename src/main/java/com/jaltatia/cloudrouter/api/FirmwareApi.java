package com.jaltatia.cloudrouter.api;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltatia.cloudrouter.entity.CloudRequstHashMap;
import com.jaltatia.cloudrouter.entity.CloudWanStatusEntity;
import com.jaltatia.cloudrouter.entity.DHCPEntity;
import com.jaltatia.cloudrouter.entity.LanInfoEntity;
import com.jaltatia.cloudrouter.entity.Firmware;
import com.jaltatia.cloudrouter.entity.RouteProtocolEntity;
import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;
import com.jaltatia.cloudrouter.entity.RouterPlanRuleEntity;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.entity.WirelessEntity;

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

    public static void getWanStatus(Activity activity, boolean showDlg, String tip, final ApiCallback callback) {
        get(activity, showDlg, tip, "network", "wan_status", callback instanceof AbstractApiCallback ? callback
                : new AbstractApiCallback<CloudWanStatusEntity>() {
                    @Override
                    protected void onResponse(ApiResponse<CloudWanStatusEntity> response) {
                        deliver(callback, response);
                    }
                });
    }

    /**
     * Hands a reply to an older WAN screen's callback: onSuccess with the parsed section when the
     * error code is 0, else onFailure.
     */
    static void deliver(ApiCallback callback, ApiResponse<?> response) {
        if (response.error.code == 0) {
            callback.onSuccess(response.result);
        } else {
            callback.onFailure(new RequestError(response.error.code));
        }
    }

    /** The WAN settings of every type: the protocol module's wan, dhcp, pppoe and static sections. */
    public static void getWanProtocol(Activity activity, boolean showDlg, String tip, final ApiCallback callback) {
        request(activity, showDlg, tip, "get", "protocol", "name", new String[] {"wan", "dhcp", "pppoe", "static"},
                null, new AbstractApiCallback<RouteProtocolEntity>() {
                    @Override
                    protected void onResponse(ApiResponse<RouteProtocolEntity> response) {
                        deliver(callback, response);
                    }
                });
    }

    /** Lets the router detect the WAN protocol among those that type names (0, 1 or 2). */
    public static void checkProtocol(Activity activity, boolean showDlg, String tip, int type, ApiCallback callback) {
        doAction(activity, showDlg, tip, "network", "detect_wan_proto", type, callback);
    }

    /** Renews the DHCP lease of the WAN (proto 0, operate 1). */
    public static void renewIp(Activity activity, boolean showDlg, String tip, ApiCallback callback) {
        changeWanStatus(activity, showDlg, tip, 0, 1, callback);
    }

    /** Releases the DHCP lease of the WAN (proto 0, operate 0). */
    public static void releaseIp(Activity activity, boolean showDlg, String tip, ApiCallback callback) {
        changeWanStatus(activity, showDlg, tip, 0, 0, callback);
    }

    /** The DHCP server's settings (dhcpd udhcpd). */
    public static void getDhcpSettings(Activity activity, boolean showDlg, String tip, final ApiCallback callback) {
        get(activity, showDlg, tip, "dhcpd", "udhcpd", new AbstractApiCallback<DHCPEntity>() {
            @Override
            protected void onResponse(ApiResponse<DHCPEntity> response) {
                deliver(callback, response);
            }
        });
    }

    public static void setDhcpSettings(Activity activity, boolean showDlg, String tip, DHCPEntity dhcp,
            final ApiCallback callback) {
        request(activity, showDlg, tip, "set", "dhcpd", "udhcpd", dhcp, null, new AbstractApiCallback<Object>() {
            @Override
            protected void onResponse(ApiResponse<Object> response) {
                deliver(callback, response);
            }
        });
    }

    /** Saves the Wi-Fi sections that the entity holds ({"wireless":{"wlan_host_2g":{…}, …}}). */
    public static void setWireless(Activity activity, boolean showDlg, String tip, WirelessEntity wireless,
            final ApiCallback callback) {
        CloudRequstHashMap params = new CloudRequstHashMap();
        // only the sections the entity holds: the request's own JSON would name the others as null
        params.put("wireless", new Gson().toJsonTree(wireless));
        params.put("method", "set");
        RouterRequestApi.sendRequest(activity, showDlg, tip, params, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                reply(JsonParser.parseString(result).getAsJsonObject().get("error_code").getAsInt());
            }

            @Override
            public void onError(TPException e) {
                reply(e.getErrorCode());
            }

            private void reply(int errorCode) {
                ApiResponse<Object> response = new ApiResponse<Object>();
                response.error = new ApiResponse.Error();
                response.error.code = errorCode;
                deliver(callback, response);
            }
        });
    }

    /** Saves the PPPoE account, then connects (proto 2, operate 3). */
    public static void connectPppoe(final Activity activity, final boolean showDlg, final String tip, String username,
            String password, final ApiCallback callback) {
        CloudRequstHashMap pppoe = new CloudRequstHashMap();
        pppoe.put("username", username);
        pppoe.put("password", password);
        request(activity, showDlg, tip, "set", "protocol", "pppoe", pppoe, null, new AbstractApiCallback<Object>() {
            @Override
            protected void onResponse(ApiResponse<Object> response) {
                if (response.error.code == 0) {
                    changeWanStatus(activity, showDlg, tip, 2, 3, callback);
                } else {
                    deliver(callback, response);
                }
            }
        });
    }

    /** Disconnects PPPoE (proto 2, operate 2). */
    public static void disconnectPppoe(Activity activity, boolean showDlg, String tip, ApiCallback callback) {
        changeWanStatus(activity, showDlg, tip, 2, 2, callback);
    }

    static void changeWanStatus(Activity activity, boolean showDlg, String tip, int proto, int operate,
            ApiCallback callback) {
        CloudRequstHashMap params = new CloudRequstHashMap();
        params.put("proto", proto);
        params.put("operate", operate);
        doAction(activity, showDlg, tip, "network", "change_wan_status", params, callback);
    }

    /** Sends {"method":"do","module":{action:params}}; the callback gets the whole module replied. */
    static void doAction(Activity activity, boolean showDlg, String tip, String module, String action, Object params,
            final ApiCallback callback) {
        request(activity, showDlg, tip, "do", module, action, params, null, new AbstractApiCallback<Object>() {
            @Override
            protected void onResponse(ApiResponse<Object> response) {
                deliver(callback, response);
            }
        });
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

    /** The wireless sections of the router (wireless module: host, guest and WDS of both bands). */
    public static void getWireless(Activity activity, boolean showDlg, String tip, ApiCallback callback) {
        getWirelessSections(activity, showDlg, tip, new String[] {"wlan_host_2g", "wlan_host_5g", "guest_2g", "guest_5g",
                "wlan_wds_2g", "wlan_wds_5g"}, callback);
    }

    /** The host Wi-Fi of both bands (wireless wlan_host_2g and wlan_host_5g). */
    public static void getHostWirelessAll(Activity activity, boolean showDlg, String tip, ApiCallback callback) {
        getWirelessSections(activity, showDlg, tip, new String[] {"wlan_host_2g", "wlan_host_5g"}, callback);
    }

    /** The host Wi-Fi of the 2.4 GHz band (wireless wlan_host_2g). */
    public static void getHostWireless2g(Activity activity, boolean showDlg, String tip, ApiCallback callback) {
        getWirelessSections(activity, showDlg, tip, new String[] {"wlan_host_2g"}, callback);
    }

    /** The host Wi-Fi of the 5 GHz band (wireless wlan_host_5g). */
    public static void getHostWireless5g(Activity activity, boolean showDlg, String tip, ApiCallback callback) {
        getWirelessSections(activity, showDlg, tip, new String[] {"wlan_host_5g"}, callback);
    }

    /** Hands the named sections of the wireless module to the callback as a WirelessEntity. */
    static void getWirelessSections(Activity activity, boolean showDlg, String tip, String[] sections,
            final ApiCallback callback) {
        request(activity, showDlg, tip, "get", "wireless", "name", sections, null, new AbstractApiCallback<WirelessEntity>() {
            @Override
            protected void onResponse(ApiResponse<WirelessEntity> response) {
                deliver(callback, response);
            }
        });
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

    /** The router's running firmware (device_info info). */
    public static void getFirmwareInfo(Activity activity, boolean showDlg, String tip, final ApiCallback callback) {
        get(activity, showDlg, tip, "device_info", "info", new AbstractApiCallback<Firmware>() {
            @Override
            protected void onResponse(ApiResponse<Firmware> response) {
                deliver(callback, response);
            }
        });
    }

    /** Lets the router fetch the newest firmware's details from the cloud (do cloud_config check_fw_version). */
    public static void downloadFirmware(Activity activity, boolean showDlg, String tip, ApiCallback callback) {
        doAction(activity, showDlg, tip, "cloud_config", "check_fw_version", "", callback);
    }

    /** The state of that check (cloud_status check_fw_ver): its action_status. */
    public static void getUpdateStatus(Activity activity, boolean showDlg, String tip, final ApiCallback callback) {
        get(activity, showDlg, tip, "cloud_status", "check_fw_ver", new AbstractApiCallback<JsonObject>() {
            @Override
            protected void onResponse(ApiResponse<JsonObject> response) {
                deliver(callback, response);
            }
        });
    }

    /** The newest firmware's version and release log (cloud_config upgrade_info). */
    public static void getFirmwareLog(Activity activity, boolean showDlg, String tip, final ApiCallback callback) {
        get(activity, showDlg, tip, "cloud_config", "upgrade_info", new AbstractApiCallback<Firmware>() {
            @Override
            protected void onResponse(ApiResponse<Firmware> response) {
                deliver(callback, response);
            }
        });
    }

    /** The router's LAN settings (network lan: address, netmask, MAC and ip_mode). */
    public static void getLanInfo(Activity activity, boolean showDlg, String tip, final ApiCallback callback) {
        get(activity, showDlg, tip, "network", "lan", new AbstractApiCallback<LanInfoEntity>() {
            @Override
            protected void onResponse(ApiResponse<LanInfoEntity> response) {
                deliver(callback, response);
            }
        });
    }

    /** Whether the cloud told the router of newer firmware (cloud_config new_firmware: fw_new_notify). */
    public static void checkUpdate(Activity activity, boolean showDlg, String tip, final ApiCallback callback) {
        get(activity, showDlg, tip, "cloud_config", "new_firmware", new AbstractApiCallback<JsonObject>() {
            @Override
            protected void onResponse(ApiResponse<JsonObject> response) {
                deliver(callback, response);
            }
        });
    }

    /** The cloud account the router is bound to: cloud_config bind (username) and device_status (bind_status). */
    public static void getAccountInfo(Activity activity, boolean showDlg, String tip, final ApiCallback callback) {
        request(activity, showDlg, tip, "get", "cloud_config", "name", new String[] {"bind", "device_status"}, null,
                new AbstractApiCallback<JsonObject>() {
                    @Override
                    protected void onResponse(ApiResponse<JsonObject> response) {
                        deliver(callback, response);
                    }
                });
    }

    /** The cloud account the router is bound to (cloud_config bind). */
    public static void getCloudInfo(Activity activity, boolean showDlg, String tip, ApiCallback callback) {
        get(activity, showDlg, tip, "cloud_config", "bind", callback);
    }
}
