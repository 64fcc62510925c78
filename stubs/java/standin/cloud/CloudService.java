// Stands in for the cloud sign-in and device service: accounts, verification codes, tokens, bound devices, plugins, app versions, feedback and the passthrough relay to routers.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import standin.StandIns;

import java.io.IOException;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests are {"method":name,"params":{...}} with the session token in the URL (?token=);
 * replies are {"error_code":0,"result":{...}} or {"error_code":n,"msg":text}. State comes from
 * stubs/cloud-state.json (accounts, devices with their owner, plugin catalog, app versions,
 * feedback); tokens, verification codes and where each router is reached live in memory.
 */
public final class CloudService {

    static final int ERR_ACCOUNT_UNKNOWN = -20200;
    static final int ERR_WRONG_PASSWORD = -20201;
    static final int ERR_ACCOUNT_EXISTS = -20603;
    static final int ERR_WRONG_CODE = -20607;
    static final int ERR_BAD_PARAMS = -20104;
    static final int ERR_UNKNOWN_METHOD = -20103;
    static final int ERR_TOKEN = -20651;
    static final int ERR_DEVICE_UNKNOWN = -20501;
    static final int ERR_DEVICE_OFFLINE = -20571;

    private final JsonObject state;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> routerUrls = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    public CloudService(Path stateFile) throws IOException {
        state = StandIns.readJson(stateFile);
    }

    /** The live state; synchronize on this CloudService to change it. */
    public synchronized JsonObject state() {
        return state;
    }

    /** The last verification code sent to an account name (what the user would find in the message), or null. */
    public synchronized String verificationCode(String cloudUserName) {
        return codes.get(cloudUserName);
    }

    /** Handles one request; token is the URL's token parameter or null. */
    public JsonObject handle(JsonObject request, String token) {
        String method = request.has("method") ? request.get("method").getAsString() : "";
        JsonObject params = request.has("params") && request.get("params").isJsonObject()
                ? request.getAsJsonObject("params") : new JsonObject();
        JsonObject reply = new JsonObject();
        try {
            JsonObject result;
            if (method.equals("passthrough")) {
                result = passthrough(params, token);
            } else {
                synchronized (this) {
                    result = call(method, params, token);
                }
            }
            reply.addProperty("error_code", 0);
            reply.add("result", result);
        } catch (Failure f) {
            reply.addProperty("error_code", f.code);
            reply.addProperty("msg", f.getMessage());
        }
        return reply;
    }

    private JsonObject call(String method, JsonObject p, String token) throws Failure {
        JsonObject result = new JsonObject();
        switch (method) {
            case "getRegVeriCode":
                if (account(text(p, "cloudUserName")) != null) {
                    throw new Failure(ERR_ACCOUNT_EXISTS, "account already registered");
                }
                sendCode(text(p, "cloudUserName"));
                return result;
            case "getResetPasswordVeriCode":
                existingAccount(text(p, "cloudUserName"));
                sendCode(text(p, "cloudUserName"));
                return result;
            case "checkRegVeriCode":
            case "checkResetPasswordVeriCode":
                checkCode(p);
                return result;
            case "register": {
                String name = text(p, "cloudUserName");
                if (account(name) != null) {
                    throw new Failure(ERR_ACCOUNT_EXISTS, "account already registered");
                }
                checkCode(p);
                JsonObject account = new JsonObject();
                account.addProperty("cloudUserName", name);
                account.addProperty("cloudPassword", text(p, "cloudPassword"));
                account.add("accountType", p.get("accountType"));
                state.getAsJsonArray("accounts").add(account);
                codes.remove(name);
                return result;
            }
            case "resetCloudPassword": {
                JsonObject account = existingAccount(text(p, "cloudUserName"));
                checkCode(p);
                account.addProperty("cloudPassword", text(p, "cloudPassword"));
                codes.remove(text(p, "cloudUserName"));
                return result;
            }
            case "login":
                return login(p);
            case "logout":
                tokens.remove(token);
                return result;
            case "modifyCloudPassword": {
                JsonObject account = existingAccount(owner(token));
                if (!text(p, "oldCloudPassword").equals(text(account, "cloudPassword"))) {
                    throw new Failure(ERR_WRONG_PASSWORD, "wrong password");
                }
                if (!text(p, "newCloudPassword").equals(text(p, "newCloudPassword2")) || text(p, "newCloudPassword").isEmpty()) {
                    throw new Failure(ERR_BAD_PARAMS, "new passwords differ");
                }
                account.addProperty("cloudPassword", text(p, "newCloudPassword"));
                return result;
            }
            case "getDeviceListByPage":
                return deviceList(owner(token), p);
            case "setAlias":
                ownedDevice(owner(token), text(p, "deviceId")).addProperty("alias", text(p, "alias"));
                return result;
            case "bindDevice":
                bindDevice(p);
                return result;
            case "unbindDevice": {
                String user = token == null ? text(p, "cloudUserName") : owner(token);
                ownedDevice(user, text(p, "deviceId")).addProperty("owner", "");
                if (token != null) {
                    tellRouterUnbound(text(p, "deviceId"));
                }
                return result;
            }
            case "deviceOnline":
                routerUrls.put(text(p, "deviceId"), text(p, "url"));
                return result;
            case "getNewestAppVersionWithPlatform":
                return newestApp(p);
            case "uploadFeedback":
                return uploadFeedback(owner(token), p);
            case "fetchFeedback":
                return fetchFeedback(owner(token), p);
            case "checkUnreadFeedback":
                return unreadFeedback(owner(token), p);
            case "getPushMsg":
                return takePushMessages(owner(token));
            case "getDevicePluginsNum":
                return pluginCounts(ownedDevice(owner(token), text(p, "deviceId")));
            case "getDeviceCanUpdatePlugins":
            case "getDeviceInstalledPlugins":
            case "getDeviceNotInstalledPlugins":
            case "getPlugins":
                return pluginList(method, ownedDevice(owner(token), text(p, "deviceId")), p);
            default:
                throw new Failure(ERR_UNKNOWN_METHOD, "unknown method " + method);
        }
    }

    // ------------------------------------------------------------------ accounts

    private JsonObject account(String name) {
        for (JsonElement a : state.getAsJsonArray("accounts")) {
            if (text(a.getAsJsonObject(), "cloudUserName").equalsIgnoreCase(name)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject existingAccount(String name) throws Failure {
        JsonObject account = account(name);
        if (account == null) {
            throw new Failure(ERR_ACCOUNT_UNKNOWN, "account does not exist");
        }
        return account;
    }

    private void sendCode(String name) {
        codes.put(name, String.format("%06d", random.nextInt(1000000)));
    }

    private void checkCode(JsonObject p) throws Failure {
        String code = codes.get(text(p, "cloudUserName"));
        if (code == null || !code.equals(text(p, "veriCode"))) {
            throw new Failure(ERR_WRONG_CODE, "wrong verification code");
        }
    }

    private JsonObject login(JsonObject p) throws Failure {
        JsonObject account = existingAccount(text(p, "cloudUserName"));
        String name = text(account, "cloudUserName");
        JsonObject result = new JsonObject();
        if (p.has("token")) {
            if (!name.equals(tokens.get(text(p, "token")))) {
                throw new Failure(ERR_TOKEN, "token expired");
            }
            result.addProperty("token", text(p, "token"));
            return result;
        }
        if (!text(p, "cloudPassword").equals(text(account, "cloudPassword"))) {
            throw new Failure(ERR_WRONG_PASSWORD, "wrong password");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), name);
        result.addProperty("token", token.toString());
        return result;
    }

    private String owner(String token) throws Failure {
        String name = token == null ? null : tokens.get(token);
        if (name == null) {
            throw new Failure(ERR_TOKEN, "token expired");
        }
        return name;
    }

    // ------------------------------------------------------------------ devices

    private JsonObject device(String deviceId) {
        for (JsonElement d : state.getAsJsonArray("devices")) {
            if (text(d.getAsJsonObject(), "deviceId").equals(deviceId)) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject ownedDevice(String user, String deviceId) throws Failure {
        JsonObject device = device(deviceId);
        if (device == null || !text(device, "owner").equalsIgnoreCase(user)) {
            throw new Failure(ERR_DEVICE_UNKNOWN, "device not bound to this account");
        }
        return device;
    }

    private JsonObject deviceList(String user, JsonObject p) {
        JsonArray types = p.has("deviceTypeList") && p.get("deviceTypeList").isJsonArray() ? p.getAsJsonArray("deviceTypeList") : null;
        JsonArray mine = new JsonArray();
        for (JsonElement d : state.getAsJsonArray("devices")) {
            JsonObject device = d.getAsJsonObject();
            if (text(device, "owner").equalsIgnoreCase(user) && (types == null || types.contains(device.get("deviceType")))) {
                mine.add(device);
            }
        }
        int index = number(p, "index");
        int limit = p.has("limit") ? number(p, "limit") : mine.size();
        JsonArray page = new JsonArray();
        for (int i = index; i < mine.size() && i < index + limit; i++) {
            JsonObject device = mine.get(i).getAsJsonObject();
            JsonObject row = new JsonObject();
            for (String field : new String[]{"deviceId", "status", "deviceName", "deviceType", "alias", "hwId",
                    "deviceModel", "deviceHwVer", "fwId", "fwVer"}) {
                row.add(field, device.has(field) ? device.get(field) : new JsonPrimitive(""));
            }
            row.addProperty("deviceMac", Long.parseLong(text(device, "deviceMac").replaceAll("[-:]", ""), 16));
            page.add(row);
        }
        JsonObject result = new JsonObject();
        result.addProperty("totalNum", mine.size());
        result.addProperty("currentIndex", index);
        result.add("deviceList", page);
        return result;
    }

    /** A router binds itself to an account (cloud_config bind): the account's password is checked. */
    private void bindDevice(JsonObject p) throws Failure {
        JsonObject account = existingAccount(text(p, "cloudUserName"));
        if (!text(p, "cloudPassword").equals(text(account, "cloudPassword"))) {
            throw new Failure(ERR_WRONG_PASSWORD, "wrong password");
        }
        String id = text(p, "deviceId");
        JsonObject device = device(id);
        if (device == null) {
            device = new JsonObject();
            device.addProperty("deviceId", id);
            device.addProperty("deviceType", "WIRELESSROUTER");
            device.addProperty("alias", "");
            device.addProperty("hwId", "");
            device.addProperty("fwId", "");
            device.add("installedPlugins", new JsonArray());
            device.add("canUpdatePlugins", new JsonArray());
            state.getAsJsonArray("devices").add(device);
        }
        device.addProperty("owner", text(account, "cloudUserName"));
        device.addProperty("status", 1);
        device.addProperty("deviceName", text(p, "deviceName"));
        device.addProperty("deviceModel", text(p, "deviceModel"));
        device.addProperty("deviceHwVer", text(p, "deviceHwVer"));
        device.addProperty("fwVer", text(p, "fwVer"));
        device.addProperty("deviceMac", text(p, "deviceMac"));
        if (!text(p, "url").isEmpty()) {
            routerUrls.put(id, text(p, "url"));
        }
    }

    /** An unbind that the app asks for reaches the router too, which then shows itself unbound. */
    private void tellRouterUnbound(String deviceId) {
        String url = routerUrls.get(deviceId);
        if (url == null) {
            return;
        }
        JsonObject bind = new JsonObject();
        bind.addProperty("username", "");
        JsonObject status = new JsonObject();
        status.addProperty("bind_status", 0);
        JsonObject config = new JsonObject();
        config.add("bind", bind);
        config.add("device_status", status);
        JsonObject request = new JsonObject();
        request.addProperty("method", "set");
        request.add("cloud_config", config);
        try {
            StandIns.postJson(url + "/cloud/ds", request, 10000);
        } catch (IOException e) {
            // an offline router keeps its binding until it is reached again
        }
    }

    /** Relays a router request to the device's router (POST <router>/cloud/ds) and wraps its reply. */
    private JsonObject passthrough(JsonObject p, String token) throws Failure {
        String url;
        synchronized (this) {
            ownedDevice(owner(token), text(p, "deviceId"));
            url = routerUrls.get(text(p, "deviceId"));
        }
        if (url == null || !p.has("requestData") || !p.get("requestData").isJsonObject()) {
            throw new Failure(url == null ? ERR_DEVICE_OFFLINE : ERR_BAD_PARAMS, url == null ? "device offline" : "no requestData");
        }
        JsonObject response;
        try {
            response = StandIns.postJson(url + "/cloud/ds", p.get("requestData"), 10000);
        } catch (IOException e) {
            throw new Failure(ERR_DEVICE_OFFLINE, "device offline");
        }
        JsonObject result = new JsonObject();
        result.add("responseData", response);
        return result;
    }

    // ------------------------------------------------------------------ app versions and feedback

    private JsonObject newestApp(JsonObject p) throws Failure {
        JsonObject newest = null;
        for (JsonElement v : state.getAsJsonArray("appVersions")) {
            JsonObject version = v.getAsJsonObject();
            if (text(version, "appPackageName").equals(text(p, "appPackageName"))
                    && text(version, "platform").equalsIgnoreCase(text(p, "platform"))
                    && (newest == null || number(version, "versionCode") > number(newest, "versionCode"))) {
                newest = version;
            }
        }
        if (newest == null) {
            throw new Failure(ERR_BAD_PARAMS, "no such app");
        }
        JsonObject result = new JsonObject();
        for (String field : new String[]{"versionCode", "versionName", "versionLog", "appUrl"}) {
            result.add(field, newest.get(field));
        }
        return result;
    }

    private JsonArray feedback(String user, String appName) {
        JsonArray mine = new JsonArray();
        for (JsonElement f : state.getAsJsonArray("feedback")) {
            JsonObject m = f.getAsJsonObject();
            if (text(m, "account").equalsIgnoreCase(user) && text(m, "appName").equals(appName)) {
                mine.add(m);
            }
        }
        return mine;
    }

    private JsonObject uploadFeedback(String user, JsonObject p) {
        JsonObject message = new JsonObject();
        message.addProperty("account", user);
        message.addProperty("appName", text(p, "appName"));
        message.addProperty("msg", text(p, "msg"));
        message.addProperty("from", 0);
        message.addProperty("time", System.currentTimeMillis() / 1000);
        message.addProperty("read", true);
        for (String field : new String[]{"deviceModel", "deviceHwVer", "fwVer", "phoneNumber", "platform", "platformVer", "appVer"}) {
            if (p.has(field)) {
                message.add(field, p.get(field));
            }
        }
        state.getAsJsonArray("feedback").add(message);
        return new JsonObject();
    }

    /** Messages in time order; backward 1 counts from the newest. Fetched replies count as read. */
    private JsonObject fetchFeedback(String user, JsonObject p) {
        JsonArray mine = feedback(user, text(p, "appName"));
        int start = number(p, "start");
        int limit = p.has("limit") ? number(p, "limit") : mine.size();
        boolean backward = number(p, "backward") == 1;
        JsonArray page = new JsonArray();
        for (int n = start; n < mine.size() && n < start + limit; n++) {
            JsonObject m = mine.get(backward ? mine.size() - 1 - n : n).getAsJsonObject();
            m.addProperty("read", true);
            JsonObject row = new JsonObject();
            row.add("msg", m.get("msg"));
            row.add("from", m.get("from"));
            row.add("time", m.get("time"));
            page.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("fbMsgs", page);
        return result;
    }

    private JsonObject unreadFeedback(String user, JsonObject p) {
        int unread = 0;
        for (JsonElement m : feedback(user, text(p, "appName"))) {
            if (!m.getAsJsonObject().has("read") || !m.getAsJsonObject().get("read").getAsBoolean()) {
                unread++;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("unread", unread);
        return result;
    }

    /** The push messages waiting for the account (each a JSON text in "msg"); once handed over they are gone. */
    private JsonObject takePushMessages(String user) {
        JsonArray waiting = state.getAsJsonArray("pushMsgs");
        JsonArray list = new JsonArray();
        for (int i = 0; i < waiting.size(); i++) {
            JsonObject m = waiting.get(i).getAsJsonObject();
            if (text(m, "account").equalsIgnoreCase(user)) {
                JsonObject row = new JsonObject();
                row.add("msg", m.get("msg"));
                list.add(row);
                waiting.remove(i--);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("num", list.size());
        result.add("list", list);
        return result;
    }

    // ------------------------------------------------------------------ plugins

    private JsonObject pluginCounts(JsonObject device) {
        JsonArray installed = device.getAsJsonArray("installedPlugins");
        int good = 0;
        int excellent = 0;
        int notInstalled = 0;
        for (JsonElement e : state.getAsJsonArray("plugins")) {
            JsonObject plugin = e.getAsJsonObject();
            good += text(plugin, "category").equals("good") ? 1 : 0;
            excellent += text(plugin, "category").equals("excellent") ? 1 : 0;
            notInstalled += installed.contains(plugin.get("pluginId")) ? 0 : 1;
        }
        JsonObject result = new JsonObject();
        result.addProperty("installedNum", installed.size());
        result.addProperty("canUpdateNum", device.getAsJsonArray("canUpdatePlugins").size());
        result.addProperty("notInstalledNum", notInstalled);
        result.addProperty("goodNum", good);
        result.addProperty("excellentNum", excellent);
        return result;
    }

    private JsonObject pluginList(String method, JsonObject device, JsonObject p) {
        JsonArray installed = device.getAsJsonArray("installedPlugins");
        JsonArray canUpdate = device.getAsJsonArray("canUpdatePlugins");
        JsonArray chosen = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("plugins")) {
            JsonObject plugin = e.getAsJsonObject();
            JsonElement id = plugin.get("pluginId");
            boolean take;
            switch (method) {
                case "getDeviceCanUpdatePlugins":
                    take = canUpdate.contains(id);
                    break;
                case "getDeviceInstalledPlugins":
                    take = installed.contains(id);
                    break;
                case "getDeviceNotInstalledPlugins":
                    take = !installed.contains(id);
                    break;
                default:
                    take = text(plugin, "category").equals(text(p, "category"));
                    break;
            }
            if (take) {
                JsonObject row = plugin.deepCopy();
                row.addProperty("canUpdate", canUpdate.contains(id) ? 1 : 0);
                chosen.add(row);
            }
        }
        int start = number(p, "indexStart");
        int end = p.has("indexEnd") ? number(p, "indexEnd") : chosen.size() - 1;
        JsonArray list = new JsonArray();
        for (int i = start; i <= end && i < chosen.size(); i++) {
            list.add(chosen.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("num", list.size());
        result.add("list", list);
        return result;
    }

    // ------------------------------------------------------------------ helpers

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int number(JsonObject o, String key) {
        try {
            return Integer.parseInt(text(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
