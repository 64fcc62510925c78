/*
 * Builds nested request maps for the router's JSON API and sends each one by one of two routes,
 * chosen per call by MainApplication.isCloudLogin(). Each builder puts a module map (hyfi, network
 * or system) next to a "method" entry. With "get" the map names what to read through "name" or
 * "table". With "do" it maps an action to its arguments, or to null when the action takes none.
 * With "set" the new values are nested under their section. sendRequest routes a map;
 * sendEncodedRequest does the same for a request that is already a JSON string and parses it back
 * into a map only on the cloud route.
 */
package com.jaltatia.cloudrouter.api;

import android.app.Activity;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.data.json.JsonUtils;
import com.jaltatia.cloudrouter.entity.CloudRequstHashMap;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

import java.util.HashMap;

/*
 * api to send router requests, through the cloud when logged in to the cloud, else directly to the router
 */
public class RouterRequestApi implements ApiCallback {

    /**
     * Cloud login sends the params map as is through the passthrough; the local path turns it into
     * a JSON string first and sends it to the router with the retry dialog.
     */
    protected static void sendRequest(Activity activity, boolean showDlg, String tip, CloudRequstHashMap params, ResultCallback callback) {
        String url;
        String data;
        // On the cloud route the cloud access token goes in the URL query, and the map itself, not
        // serialized, goes to the passthrough.
        if (MainApplication.isCloudLogin()) {
            url = "https://wap.cloud.example?token=" + PreferenceHelper.getCloudAccessToken();
            CloudRequestHelper.passThroughWithDialog(activity, showDlg, tip, url, params, callback);
        } else {
            String token = CommonUtils.urlEncode(PreferenceHelper.getAccessToken("com_jaltatia_preference_router"));
            // A null encoded token becomes empty, so the path reads stok= followed directly by /ds
            // rather than containing the text null.
            token = token == null ? "" : token;
            // The router address comes from preferences. If none is stored, the
            // cloudrouter.router.default_ip system property is used, and a built-in default
            // applies when that property is unset.
            url = ("http://" + PreferenceHelper.getRouterIp(System.getProperty("cloudrouter.router.default_ip", "192.168.1.1"))).concat("/stok=").concat(token).concat("/ds");
            // Only the local route serializes; the cloud route above hands over the map itself.
            data = JsonUtils.toJson(params);
            CloudRequestHelper.requestWithRetryDialog(activity, showDlg, tip, url, data, callback);
        }
    }

    public static void setLedStatus(Activity activity, boolean showDlg, String tip, String status, ResultCallback callback) {
        CloudRequstHashMap params = new CloudRequstHashMap();
        CloudRequstHashMap hyfi = new CloudRequstHashMap();
        CloudRequstHashMap children = new CloudRequstHashMap();
        children.put("status", status);
        hyfi.put("set_led_status", children);
        params.put("hyfi", hyfi);
        params.put("method", "do");
        sendRequest(activity, showDlg, tip, params, callback);
    }

    public static void getLedStatus(Activity activity, boolean showDlg, String tip, ResultCallback callback) {
        CloudRequstHashMap params = new CloudRequstHashMap();
        CloudRequstHashMap hyfi = new CloudRequstHashMap();
        // get_led_status takes no arguments, so it maps to null.
        hyfi.put("get_led_status", null);
        params.put("hyfi", hyfi);
        params.put("method", "do");
        sendRequest(activity, showDlg, tip, params, callback);
    }

    /**
     * Setting nests the new name inside a plc map under hyfi, whereas getPlcName only names the
     * plc section it reads.
     */
    public static void setPlcName(Activity activity, boolean showDlg, String tip, String name, ResultCallback callback) {
        CloudRequstHashMap params = new CloudRequstHashMap();
        HashMap<String, Object> networkParams = new CloudRequstHashMap();
        HashMap<String, Object> plcParams = new CloudRequstHashMap();
        plcParams.put("name", name);
        networkParams.put("plc", plcParams);
        params.put("hyfi", networkParams);
        params.put("method", "set");
        sendRequest(activity, showDlg, tip, params, callback);
    }

    public static void getPlcName(Activity activity, boolean showDlg, String tip, ResultCallback callback) {
        CloudRequstHashMap params = new CloudRequstHashMap();
        HashMap<String, Object> networkParams = new CloudRequstHashMap();
        networkParams.put("name", "plc");
        params.put("hyfi", networkParams);
        params.put("method", "get");
        sendRequest(activity, showDlg, tip, params, callback);
    }

    public static void getWanStatus(Activity activity, boolean showDlg, String tip, ResultCallback callback) {
        CloudRequstHashMap params = new CloudRequstHashMap();
        HashMap<String, Object> networkParams = new CloudRequstHashMap();
        networkParams.put("name", "wan_status");
        params.put("network", networkParams);
        params.put("method", "get");
        sendRequest(activity, showDlg, tip, params, callback);
    }
    
    /**
     * Unlike sendRequest, this takes no Activity and calls passThroughCloudToRouter or
     * sendCloudRequest rather than the dialog variants.
     */
    public static void sendEncodedRequest(String data, ResultCallback callback) {
        String url;
        if (MainApplication.isCloudLogin()) {
            url = "https://wap.cloud.example?token=" + PreferenceHelper.getCloudAccessToken();
            // The cloud route needs a map, so data is parsed back with JsonUtils.parseRequestMap.
            // The local route below sends the string unchanged.
            CloudRequestHelper.passThroughCloudToRouter(url, JsonUtils.parseRequestMap(data), callback);
        } else {
            String token = CommonUtils.urlEncode(PreferenceHelper.getAccessToken("com_jaltatia_preference_router"));
            token = token == null ? "" : token;
            url = ("http://" + PreferenceHelper.getRouterIp(System.getProperty("cloudrouter.router.default_ip", "192.168.1.1"))).concat("/stok=").concat(token).concat("/ds");
            CloudRequestHelper.sendCloudRequest(url, data, callback);
        }
    }

    public static void getScanExtStatus(Activity activity, boolean showDlg, String tip,
            ResultCallback callback) {
        CloudRequstHashMap params = new CloudRequstHashMap();
        CloudRequstHashMap hyfi = new CloudRequstHashMap();

        hyfi.put("name", "scan_ext_status");
        params.put("hyfi", hyfi);
        params.put("method", "get");

        sendRequest(activity, showDlg, tip, params, callback);
    }

    public static void stopScanExt(Activity activity, boolean showDlg, String tip,
            ResultCallback callback) {
        CloudRequstHashMap params = new CloudRequstHashMap();
        CloudRequstHashMap hyfi = new CloudRequstHashMap();

        // This pairs with the start_scan_ext request in CloudApi.startHyfiSearch, and
        // getScanExtStatus reads the scan's state through scan_ext_status.
        hyfi.put("stop_scan_ext", null);
        params.put("hyfi", hyfi);
        params.put("method", "do");

        sendRequest(activity, showDlg, tip, params, callback);
    }

    public static void getRealtimePushMsg(Activity activity, boolean showDlg, String tip,
            ResultCallback callback) {
        CloudRequstHashMap params = new CloudRequstHashMap();
        CloudRequstHashMap system = new CloudRequstHashMap();

        // The system module is read by "table" rather than by "name".
        system.put("table", "realtime_push_msg");
        params.put("system", system);
        params.put("method", "get");

        sendRequest(activity, showDlg, tip, params, callback);
    }
}
