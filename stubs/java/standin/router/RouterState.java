// Stands in for the router's configuration and its JSON API (get, set, add, delete, do with error_code), kept in memory from stubs/router-state.json.
package standin.router;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import standin.StandIns;

import java.io.IOException;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Top-level keys of the data file are the router's modules; "_device" holds what the router knows
 * but does not serve (admin account, wait times, what WAN detection finds, cloud device ID).
 * A module holds sections (objects), tables (arrays of rows, null for a free slot) and fields of
 * its own. Requests: {"method":"get","m":{"name":s|[s...]}} (or "table"), {"method":"set","m":
 * {"s":{f:v},"s@parent:index":{...}}}, "add"/"delete" with "s@parent:index" keys (parent: the
 * MAC of the owning row, empty for a top-level table; index -1 deletes every row), and
 * {"method":"do","m":{"action":{params}|value}}. Replies carry error_code; do-actions put their
 * outputs at the top level (wait_time, stok, ...).
 */
public final class RouterState {

    public static final int OK = 0;
    public static final int ERR_UNAUTHORIZED = -40401;
    public static final int ERR_NO_PASSWORD = -40405;
    public static final int ERR_BAD_REQUEST = -40210;
    public static final int ERR_BAD_VALUE = -40209;
    public static final int ERR_SAME_ACCOUNT = -50931;

    private static final Pattern IP = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
    private static final Pattern MAC = Pattern.compile("[0-9A-Fa-f]{2}([-:][0-9A-Fa-f]{2}){5}");

    private final JsonObject factory;
    private JsonObject state;
    private String stok = "";
    private final SecureRandom random = new SecureRandom();
    /** Set by RouterStandIn: where the router reaches the cloud for bind and unbind. */
    volatile String cloudUrl;
    volatile String ownUrl;

    private static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    public RouterState(Path file) throws IOException {
        this.factory = StandIns.readJson(file);
        this.state = factory.deepCopy();
    }

    /** The live state (modules and "_device"); callers synchronize on this RouterState when they change it. */
    public synchronized JsonObject state() {
        return state;
    }

    public synchronized JsonObject device() {
        return state.getAsJsonObject("_device");
    }

    synchronized String stok() {
        return stok;
    }

    private boolean passwordSet() {
        return !str(device().get("password")).isEmpty();
    }

    // ------------------------------------------------------------------ entry points

    /**
     * Handles one request. authorized: the request came with the current stok or through the
     * cloud relay. Login and first-password requests need no authorization.
     */
    public synchronized JsonObject handle(JsonObject request, boolean authorized) {
        JsonObject reply = new JsonObject();
        String method = request.has("method") ? str(request.get("method")) : "";
        boolean open = method.equals("do") && (request.has("login") || request.has("set_password"));
        if (!authorized && !open) {
            return unauthorized(passwordSet() ? ERR_UNAUTHORIZED : ERR_NO_PASSWORD);
        }
        try {
            for (Map.Entry<String, JsonElement> e : request.entrySet()) {
                String module = e.getKey();
                if (module.equals("method") || module.startsWith("_")) {
                    continue;
                }
                switch (method) {
                    case "get":
                        get(module, e.getValue(), reply);
                        break;
                    case "set":
                        set(module, e.getValue(), reply);
                        break;
                    case "add":
                    case "delete":
                        rows(method, module, e.getValue());
                        break;
                    case "do":
                        act(module, e.getValue(), reply);
                        break;
                    default:
                        throw new Failure(ERR_BAD_REQUEST);
                }
            }
        } catch (Failure f) {
            if (f.code == ERR_UNAUTHORIZED || f.code == ERR_NO_PASSWORD) {
                return unauthorized(f.code);
            }
            JsonObject error = new JsonObject();
            error.addProperty("error_code", f.code);
            return error;
        }
        reply.addProperty("error_code", OK);
        return reply;
    }

    static JsonObject unauthorized(int code) {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", ERR_UNAUTHORIZED);
        reply.add("data", data);
        return reply;
    }

    // ------------------------------------------------------------------ get

    private void get(String module, JsonElement what, JsonObject reply) throws Failure {
        if (!what.isJsonObject()) {
            throw new Failure(ERR_BAD_REQUEST);
        }
        if (!state.has(module) || module.startsWith("_")) {
            // A module this router does not have: nothing comes back for it.
            return;
        }
        JsonObject m = module(module);
        JsonObject w = what.getAsJsonObject();
        if (module.equals("system") && w.has("logout")) {
            stok = "";
            return;
        }
        JsonElement names = w.has("name") ? w.get("name") : w.get("table");
        JsonObject out = new JsonObject();
        if (names == null || (names.isJsonArray() && names.getAsJsonArray().size() == 0)) {
            for (Map.Entry<String, JsonElement> e : m.entrySet()) {
                out.add(e.getKey(), e.getValue().deepCopy());
            }
        } else {
            JsonArray list = names.isJsonArray() ? names.getAsJsonArray() : single(names);
            boolean found = false;
            for (JsonElement name : list) {
                String section = str(name);
                if (module.equals("function") && section.equals("module_spec")) {
                    // The capability section comes with each module's own section (its "depends").
                    for (Map.Entry<String, JsonElement> e : m.entrySet()) {
                        out.add(e.getKey(), e.getValue().deepCopy());
                    }
                } else if (module.equals("plugin_config") && section.equals("plugin")) {
                    out.add(section, pluginCounts());
                } else if (module.equals("function") && !m.has(section)) {
                    // A capability table this router does not keep (new_module_spec): refused, so
                    // the app falls back to module_spec.
                    throw new Failure(ERR_BAD_REQUEST);
                } else if (m.has(section)) {
                    if (module.equals("speedtest") && section.equals("bandwidth_test_status")) {
                        advanceSpeedTest();
                    }
                    out.add(section, m.get(section).deepCopy());
                } else {
                    continue;
                }
                found = true;
            }
            if (!found) {
                // None of the named sections exists here (e.g. new_module_spec on this router).
                throw new Failure(ERR_BAD_REQUEST);
            }
            if (list.size() == 1 && out.size() == 0 && !str(list.get(0)).equals("null")) {
                // A lone section this router lacks is refused (as new_module_spec on a router that
                // has module_spec), so the app can fall back to the other name.
                throw new Failure(ERR_BAD_REQUEST);
            }
        }
        reply.add(module, out);
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    // ------------------------------------------------------------------ set, add, delete

    private void set(String module, JsonElement what, JsonObject reply) throws Failure {
        if (!what.isJsonObject()) {
            throw new Failure(ERR_BAD_REQUEST);
        }
        JsonObject m = module(module);
        if (module.equals("protocol")) {
            checkStatic(m, what.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : what.getAsJsonObject().entrySet()) {
            String key = e.getKey();
            JsonElement value = e.getValue();
            if (key.contains("@")) {
                JsonObject row = row(module, key);
                if (row == null || !value.isJsonObject()) {
                    throw new Failure(ERR_BAD_VALUE);
                }
                merge(row, value.getAsJsonObject());
            } else if (value.isJsonObject()) {
                JsonElement section = m.get(key);
                if (section == null || !section.isJsonObject()) {
                    throw new Failure(ERR_BAD_REQUEST);
                }
                merge(section.getAsJsonObject(), value.getAsJsonObject());
            } else {
                if (!m.has(key)) {
                    throw new Failure(ERR_BAD_REQUEST);
                }
                m.add(key, coerce(m.get(key), value));
            }
        }
        if (module.equals("protocol")) {
            followWanType(what.getAsJsonObject(), "wan", "static", "wan_status");
            followWanType(what.getAsJsonObject(), "wan_2", "static_2", "wan_status_2");
        }
        JsonObject wait = device().getAsJsonObject("wait_time");
        if (module.equals("wireless") || module.equals("custom_wireless")) {
            reply.add("dfs_wait_time", wait.get("dfs"));
        }
        if (module.equals("protocol") && what.getAsJsonObject().has("wan")
                && what.getAsJsonObject().get("wan").isJsonObject()
                && what.getAsJsonObject().getAsJsonObject("wan").has("wan_port")) {
            reply.add("wait_time", wait.get("wan_port"));
        }
    }

    /** A static WAN address the router refuses: a mask that is not all ones then all zeros, or a gateway outside the address's subnet. */
    private static void checkStatic(JsonObject m, JsonObject what) throws Failure {
        for (String name : new String[]{"static", "static_2"}) {
            if (!what.has(name) || !what.get(name).isJsonObject() || !m.has(name)) {
                continue;
            }
            JsonObject s = m.getAsJsonObject(name).deepCopy();
            merge(s, what.getAsJsonObject(name));
            long ip = ipValue(s.get("ipaddr"));
            long mask = ipValue(s.get("netmask"));
            long gateway = ipValue(s.get("gateway"));
            long hostBits = ~mask & 0xFFFFFFFFL;
            if (mask == 0 || (hostBits & (hostBits + 1)) != 0 || (gateway != 0 && ((ip & mask) != (gateway & mask) || ip == gateway))) {
                throw new Failure(ERR_BAD_VALUE);
            }
        }
    }

    /**
     * A WAN's status follows a new wan_type (0 PPPoE, 1 static, 2 DHCP, 3 LTE) as status proto
     * (2, 1, 0, 3): static takes its own addresses, DHCP and LTE what the line hands out, and
     * PPPoE stays down until it is dialled (change_wan_status).
     */
    private void followWanType(JsonObject what, String wan, String staticName, String statusName) throws Failure {
        JsonElement w = what.get(wan);
        JsonElement s = module("network").get(statusName);
        if (w == null || !w.isJsonObject() || !w.getAsJsonObject().has("wan_type") || s == null || !s.isJsonObject()) {
            return;
        }
        int type = intOf(w.getAsJsonObject().get("wan_type"));
        JsonObject status = s.getAsJsonObject();
        status.addProperty("proto", type == 0 ? 2 : type == 2 ? 0 : type);
        status.addProperty("link_status", type == 0 ? 0 : 1);
        JsonObject source = type == 1 ? section("protocol", staticName) : device().getAsJsonObject("wan_detect");
        for (String field : new String[]{"ipaddr", "netmask", "gateway", "pri_dns", "snd_dns"}) {
            status.add(field, type == 0 ? new JsonPrimitive("0.0.0.0") : source.get(field));
        }
    }

    private static long ipOf(JsonElement e) {
        String[] parts = str(e).split("\\.");
        long ip = 0;
        if (parts.length != 4) {
            return 0;
        }
        for (String part : parts) {
            try {
                ip = (ip << 8) | (Long.parseLong(part.trim()) & 0xff);
            } catch (NumberFormatException x) {
                return 0;
            }
        }
        return ip;
    }

    private static long ipValue(JsonElement e) {
        String text = str(e);
        if (!IP.matcher(text).matches()) {
            return intOf(e) & 0xFFFFFFFFL;
        }
        long value = 0;
        for (String part : text.split("\\.")) {
            value = (value << 8) | (Long.parseLong(part) & 0xff);
        }
        return value;
    }

    private void rows(String method, String module, JsonElement what) throws Failure {
        if (!what.isJsonObject()) {
            throw new Failure(ERR_BAD_REQUEST);
        }
        for (Map.Entry<String, JsonElement> e : what.getAsJsonObject().entrySet()) {
            String key = e.getKey();
            int at = key.indexOf('@');
            int colon = key.lastIndexOf(':');
            if (at < 0 || colon < at) {
                throw new Failure(ERR_BAD_REQUEST);
            }
            JsonArray table = table(module, key.substring(0, at), key.substring(at + 1, colon));
            int index = parseIndex(key.substring(colon + 1));
            if (method.equals("delete")) {
                if (index == -1) {
                    for (int i = 0; i < table.size(); i++) {
                        table.set(i, JsonNull.INSTANCE);
                    }
                } else if (index >= 0 && index < table.size() && !table.get(index).isJsonNull()) {
                    table.set(index, JsonNull.INSTANCE);
                } else {
                    throw new Failure(ERR_BAD_VALUE);
                }
            } else {
                if (index < 0 || index >= table.size() || !table.get(index).isJsonNull() || !e.getValue().isJsonObject()) {
                    throw new Failure(ERR_BAD_VALUE);
                }
                table.set(index, e.getValue().deepCopy());
            }
        }
    }

    private static int parseIndex(String text) throws Failure {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new Failure(ERR_BAD_REQUEST);
        }
    }

    /** The table a row address names: module[section] for an empty parent, else section inside the row whose mac is parent. */
    private JsonArray table(String module, String section, String parent) throws Failure {
        JsonObject m = module(module);
        if (parent.isEmpty()) {
            JsonElement t = m.get(section);
            if (t == null || !t.isJsonArray()) {
                throw new Failure(ERR_BAD_REQUEST);
            }
            return t.getAsJsonArray();
        }
        for (Map.Entry<String, JsonElement> e : m.entrySet()) {
            if (!e.getValue().isJsonArray()) {
                continue;
            }
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                if (row.isJsonObject() && sameMac(row.getAsJsonObject().get("mac"), new JsonPrimitive(parent))
                        && row.getAsJsonObject().has(section) && row.getAsJsonObject().get(section).isJsonArray()) {
                    return row.getAsJsonObject().getAsJsonArray(section);
                }
            }
        }
        throw new Failure(ERR_BAD_VALUE);
    }

    private JsonObject row(String module, String key) throws Failure {
        int at = key.indexOf('@');
        int colon = key.lastIndexOf(':');
        if (colon < at) {
            throw new Failure(ERR_BAD_REQUEST);
        }
        JsonArray table = table(module, key.substring(0, at), key.substring(at + 1, colon));
        int index = parseIndex(key.substring(colon + 1));
        if (index < 0 || index >= table.size() || !table.get(index).isJsonObject()) {
            return null;
        }
        return table.get(index).getAsJsonObject();
    }

    private static void merge(JsonObject target, JsonObject values) {
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            if (!e.getValue().isJsonNull()) {
                target.add(e.getKey(), coerce(target.get(e.getKey()), e.getValue()));
            }
        }
    }

    /** A new value in the type the router keeps for the field: dotted IPs and dashed MACs stay text. */
    static JsonElement coerce(JsonElement old, JsonElement value) {
        if (old == null || !old.isJsonPrimitive() || !value.isJsonPrimitive()) {
            return value.deepCopy();
        }
        JsonPrimitive o = old.getAsJsonPrimitive();
        JsonPrimitive v = value.getAsJsonPrimitive();
        if (o.isString() && v.isNumber()) {
            String text = o.getAsString();
            if (IP.matcher(text).matches()) {
                return new JsonPrimitive(ip(v.getAsInt()));
            }
            if (MAC.matcher(text).matches()) {
                return new JsonPrimitive(mac(v.getAsLong()));
            }
            return new JsonPrimitive(v.getAsString());
        }
        if (o.isNumber() && v.isString()) {
            try {
                return new JsonPrimitive(Long.parseLong(v.getAsString().trim()));
            } catch (NumberFormatException e) {
                return value.deepCopy();
            }
        }
        return value.deepCopy();
    }

    static String ip(int ip) {
        return ((ip >>> 24) & 0xff) + "." + ((ip >>> 16) & 0xff) + "." + ((ip >>> 8) & 0xff) + "." + (ip & 0xff);
    }

    static String mac(long mac) {
        StringBuilder s = new StringBuilder();
        for (int shift = 40; shift >= 0; shift -= 8) {
            if (s.length() > 0) {
                s.append('-');
            }
            s.append(String.format("%02X", (mac >>> shift) & 0xff));
        }
        return s.toString();
    }

    /** Compares two MACs, each a number or text with or without separators. */
    static boolean sameMac(JsonElement kept, JsonElement other) {
        if (kept == null || kept.isJsonNull() || other == null || other.isJsonNull()) {
            return false;
        }
        return normalMac(kept).equals(normalMac(other));
    }

    private static String normalMac(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            return mac(e.getAsLong()).replace("-", "");
        }
        return e.getAsString().trim().replaceAll("[-:]", "").toUpperCase();
    }

    // ------------------------------------------------------------------ do

    private void act(String module, JsonElement what, JsonObject reply) throws Failure {
        if (module.equals("login")) {
            login(what, reply);
            return;
        }
        if (module.equals("set_password")) {
            setPassword(what, reply);
            return;
        }
        if (module.equals("get_sys_work_mode")) {
            reply.add("work_mode", section("system", "work_mode").get("mode"));
            return;
        }
        if (!what.isJsonObject()) {
            throw new Failure(ERR_BAD_REQUEST);
        }
        for (Map.Entry<String, JsonElement> e : what.getAsJsonObject().entrySet()) {
            JsonObject params = e.getValue().isJsonObject() ? e.getValue().getAsJsonObject() : new JsonObject();
            action(module, e.getKey(), params, reply);
        }
    }

    private void login(JsonElement what, JsonObject reply) throws Failure {
        JsonObject p = what.isJsonObject() ? what.getAsJsonObject() : new JsonObject();
        if (!passwordSet()) {
            throw new Failure(ERR_NO_PASSWORD);
        }
        boolean userOk = !p.has("username") || str(p.get("username")).equals(str(device().get("username")));
        if (!userOk || !str(p.get("password")).equals(str(device().get("password")))) {
            throw new Failure(ERR_UNAUTHORIZED);
        }
        newSession(reply);
    }

    private void setPassword(JsonElement what, JsonObject reply) throws Failure {
        JsonObject p = what.isJsonObject() ? what.getAsJsonObject() : new JsonObject();
        if (passwordSet()) {
            throw new Failure(ERR_UNAUTHORIZED);
        }
        String password = str(p.get("password"));
        if (password.isEmpty()) {
            throw new Failure(ERR_BAD_VALUE);
        }
        device().addProperty("password", password);
        if (p.has("username") && !str(p.get("username")).isEmpty()) {
            device().addProperty("username", str(p.get("username")));
        }
        if (p.has("level")) {
            device().add("level", p.get("level"));
        }
        newSession(reply);
    }

    private void newSession(JsonObject reply) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        stok = s.toString();
        reply.addProperty("stok", stok);
    }

    private void action(String module, String name, JsonObject p, JsonObject reply) throws Failure {
        JsonObject wait = device().getAsJsonObject("wait_time");
        switch (module + "." + name) {
            case "system.reboot":
                // A reboot ends the admin session; boot_count tells that it happened.
                device().addProperty("boot_count", intOf(device().get("boot_count")) + 1);
                stok = "";
                reply.add("wait_time", wait.get(name));
                return;
            case "hyfi.reboot_ext":
            case "hyfi.reset_ext":
                JsonObject ext = extender(p);
                ext.addProperty(name.equals("reboot_ext") ? "boot_count" : "reset_count",
                        intOf(ext.get(name.equals("reboot_ext") ? "boot_count" : "reset_count")) + 1);
                reply.add("wait_time", wait.get(name));
                return;
            case "system.reset":
                reply.add("wait_time", wait.get("reset"));
                state = factory.deepCopy();
                stok = "";
                return;
            case "network.apply_lan_config":
                reply.add("wait_time", wait.get("apply_lan_config"));
                return;
            case "system.chg_pwd":
                changePassword(p);
                return;
            case "system.set_sys_work_mode":
                section("system", "work_mode").add("mode", p.get("mode"));
                reply.add("wait_time", wait.get("set_sys_work_mode"));
                return;
            case "network.detect_wan_type":
                reply.add("wan_type", device().getAsJsonObject("wan_detect").get("wan_type"));
                return;
            case "network.detect_wan_proto":
                reply.add("proto", device().getAsJsonObject("wan_detect").get("proto"));
                return;
            case "network.change_wan_status":
                changeWanStatus(p);
                return;
            case "network.gen_massive_sta_capacity_ip": {
                // the LAN address the router would take for high (enable 1) or normal capacity
                JsonObject ip = device().getAsJsonObject(intOf(p.get("enable")) == 1 ? "massive_sta_capacity_ip" : "normal_sta_capacity_ip");
                reply.add("lan_ip", ip.get("lan_ip"));
                reply.add("lan_mask", ip.get("lan_mask"));
                return;
            }
            case "network.config_massive_sta_capacity_ip": {
                section("network", "massive_sta_capacity").add("enable", p.get("enable"));
                JsonObject lan = section("network", "lan");
                lan.add("ipaddr", coerce(lan.get("ipaddr"), p.get("lan_ip")));
                lan.add("netmask", coerce(lan.get("netmask"), p.get("lan_mask")));
                return;
            }
            case "hosts_info.set_host_info":
                setHostInfo(p);
                return;
            case "nas.unmount_dev":
                unmount(p);
                return;
            case "hyfi.set_led_status":
                section("hyfi", "led").add("status", p.get("status"));
                return;
            case "hyfi.get_led_status":
                reply.add("status", section("hyfi", "led").get("status"));
                return;
            case "hyfi.stop_scan_ext":
                section("hyfi", "scan_ext_status").addProperty("status", 0);
                return;
            case "hyfi.start_scan_ext":
                scanExtenders();
                return;
            case "hyfi.add_ext":
                addExtenders(p.get("idx"));
                return;
            case "hyfi.del_ext": {
                JsonArray connected = table("hyfi", "connected_ext", "");
                connected.set(indexOf(connected, extender(p)), JsonNull.INSTANCE);
                return;
            }
            case "hyfi.set_ext_name":
                extender(p).add("name", p.get("name"));
                return;
            case "hyfi.check_fw_version_all":
                checkExtenders();
                return;
            case "hyfi.start_get_ext_fw_ver":
                section("hyfi", "start_get_ext_fw_ver_status").addProperty("status", 1);
                return;
            case "hyfi.upgrade_ext":
                upgradeExtender(p.get("mac"));
                section("hyfi", "upgrade_ext_status").addProperty("status", 5);
                return;
            case "hyfi.upgrade_dev":
                upgradeDevices(p.get("mac"));
                return;
            case "cloud_config.bind":
            case "cloud_config.unbind":
                bind(name, p);
                return;
            case "cloud_config.check_fw_version":
                checkFirmware();
                return;
            case "cloud_config.fw_download":
                reply.add("wait_time", wait.get("fw_download"));
                downloadFirmware();
                return;
            case "speedtest.start_bandwidth_test":
                section("speedtest", "bandwidth_test_status").addProperty("status", 1);
                return;
            case "speedtest.stop_test":
                section("speedtest", "bandwidth_test_status").addProperty("status", 0);
                section("speedtest", "bandwidth_test_result").addProperty("err_code", 11);
                return;
            case "wireless.wds_finish":
                return;
            case "plugin_config.get_market_plugin":
                reply.add("market_plugin", module("plugin_config").get("market_plugin").deepCopy());
                return;
            case "plugin_config.get_storage_info": {
                JsonObject storage = section("plugin_config", "storage");
                reply.add("total", storage.get("total"));
                reply.add("used", storage.get("used"));
                return;
            }
            case "plugin_config.get_good_plugins":
            case "plugin_config.get_excellent_plugins":
                reply.add(name, pluginRange(name.equals("get_good_plugins") ? 1 : 2, p));
                return;
            case "plugin_config.get_update_info":
            case "plugin_config.get_uninstalled_info":
            case "plugin_config.get_good_info":
            case "plugin_config.get_excellent_info":
                syncPluginInfo(name);
                return;
            case "plugin_config.install_plugin":
            case "plugin_config.uninstall_plugin":
            case "plugin_config.update_plugin":
                changePlugin(name, str(p.get("plugin_id")));
                return;
            case "plugin_config.get_plugin_status":
                reply.add("plugin_id", p.get("plugin_id"));
                reply.addProperty("progress", 100);
                reply.addProperty("status", pluginStatus(str(p.get("plugin_id"))));
                return;
            default:
                // An action named like a section of the module sets that section (bridge_status, wds_start_2g ...).
                JsonElement section = module(module).get(name);
                if (section != null && section.isJsonObject()) {
                    merge(section.getAsJsonObject(), p);
                    return;
                }
                throw new Failure(ERR_BAD_REQUEST);
        }
    }

    private void changePassword(JsonObject p) throws Failure {
        if (p.has("old_usr") && !str(p.get("old_usr")).equals(str(device().get("username")))) {
            throw new Failure(ERR_BAD_VALUE);
        }
        if (!str(p.get("old_pwd")).equals(str(device().get("password"))) || str(p.get("new_pwd")).isEmpty()) {
            throw new Failure(ERR_BAD_VALUE);
        }
        // The same account again is refused, which also tells that the old one was right.
        if (str(p.get("new_pwd")).equals(str(p.get("old_pwd")))
                && (!p.has("new_usr") || str(p.get("new_usr")).equals(str(device().get("username"))))) {
            throw new Failure(ERR_SAME_ACCOUNT);
        }
        device().addProperty("password", str(p.get("new_pwd")));
        if (p.has("new_usr") && !str(p.get("new_usr")).isEmpty()) {
            device().addProperty("username", str(p.get("new_usr")));
        }
    }

    /** proto 3 and 5 name the second WAN. operate: 3 connect, 1 renew (up); 2 disconnect, 0 release (down). */
    private void changeWanStatus(JsonObject p) throws Failure {
        int proto = intOf(p.get("proto"));
        int operate = intOf(p.get("operate"));
        JsonObject status = section("network", proto == 3 || proto == 5 ? "wan_status_2" : "wan_status");
        JsonObject detected = device().getAsJsonObject("wan_detect");
        boolean up = operate == 3 || operate == 1;
        status.addProperty("link_status", up ? 1 : 0);
        status.add("ipaddr", up ? detected.get("ipaddr") : new JsonPrimitive("0.0.0.0"));
        status.add("gateway", up ? detected.get("gateway") : new JsonPrimitive("0.0.0.0"));
    }

    private void setHostInfo(JsonObject p) throws Failure {
        JsonObject host = null;
        for (JsonElement row : table("hosts_info", "host_info", "")) {
            if (row.isJsonObject() && sameMac(row.getAsJsonObject().get("mac"), p.get("mac"))) {
                host = row.getAsJsonObject();
            }
        }
        if (host == null) {
            throw new Failure(ERR_BAD_VALUE);
        }
        copy(p, "is_blocked", host, "blocked");
        copy(p, "name", host, "hostname");
        copy(p, "up_limit", host, "up_limit");
        copy(p, "down_limit", host, "down_limit");
        copy(p, "limit_time", host, "limit_time");
        copy(p, "forbid_domain", host, "forbid_domain");
    }

    private static void copy(JsonObject from, String key, JsonObject to, String field) {
        if (from.has(key) && !from.get(key).isJsonNull()) {
            to.add(field, coerce(to.get(field), from.get(key)));
        }
    }

    private void unmount(JsonObject p) throws Failure {
        JsonArray disks = table("nas", "mount_info", "");
        boolean found = false;
        for (int i = 0; i < disks.size(); i++) {
            JsonElement row = disks.get(i);
            if (row.isJsonObject() && intOf(row.getAsJsonObject().get("position")) == intOf(p.get("position"))
                    && (!p.has("mac") || sameMac(row.getAsJsonObject().get("mac"), p.get("mac")))) {
                disks.set(i, JsonNull.INSTANCE);
                found = true;
            }
        }
        if (!found) {
            throw new Failure(ERR_BAD_VALUE);
        }
    }

    private void checkExtenders() throws Failure {
        JsonArray result = new JsonArray();
        for (JsonElement row : table("hyfi", "connected_ext", "")) {
            if (row.isJsonObject()) {
                JsonObject status = new JsonObject();
                status.add("mac", row.getAsJsonObject().get("mac"));
                status.addProperty("status", 2);
                result.add(status);
            }
        }
        module("hyfi").add("check_fw_version_all_status", result);
    }

    /**
     * A scan finds the extenders plugged in on the powerline (_device plc_nearby) that are not
     * connected yet; each is listed as {"ext_<idx>": row}.
     */
    private void scanExtenders() throws Failure {
        JsonArray found = new JsonArray();
        for (JsonElement near : device().getAsJsonArray("plc_nearby")) {
            if (connectedExtender(near.getAsJsonObject().get("mac")) == null) {
                JsonObject entry = new JsonObject();
                entry.add("ext_" + str(near.getAsJsonObject().get("idx")), near.deepCopy());
                found.add(entry);
            }
        }
        JsonObject status = section("hyfi", "scan_ext_status");
        status.addProperty("status", 1);
        status.add("ext_list", found);
    }

    /** Connects the found extenders that idxs names, each into the first free row of connected_ext. */
    private void addExtenders(JsonElement idxs) throws Failure {
        if (idxs == null || !idxs.isJsonArray()) {
            throw new Failure(ERR_BAD_REQUEST);
        }
        JsonArray connected = table("hyfi", "connected_ext", "");
        for (JsonElement idx : idxs.getAsJsonArray()) {
            JsonObject ext = null;
            for (JsonElement near : device().getAsJsonArray("plc_nearby")) {
                if (str(near.getAsJsonObject().get("idx")).equals(str(idx))) {
                    ext = near.getAsJsonObject();
                }
            }
            int free = indexOf(connected, JsonNull.INSTANCE);
            if (ext == null || connectedExtender(ext.get("mac")) != null || free < 0) {
                throw new Failure(ERR_BAD_VALUE);
            }
            connected.set(free, ext.deepCopy());
            JsonArray found = section("hyfi", "scan_ext_status").getAsJsonArray("ext_list");
            for (int i = found == null ? -1 : found.size() - 1; i >= 0; i--) {
                if (found.get(i).getAsJsonObject().has("ext_" + str(idx))) {
                    found.remove(i);
                }
            }
        }
    }

    private JsonObject connectedExtender(JsonElement mac) throws Failure {
        for (JsonElement row : table("hyfi", "connected_ext", "")) {
            if (row.isJsonObject() && sameMac(row.getAsJsonObject().get("mac"), mac)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private static int indexOf(JsonArray table, JsonElement row) {
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == row || (row.isJsonNull() && table.get(i).isJsonNull())) {
                return i;
            }
        }
        return -1;
    }

    /** The connected extender that an action names by idx or by mac. */
    private JsonObject extender(JsonObject p) throws Failure {
        for (JsonElement row : table("hyfi", "connected_ext", "")) {
            if (row.isJsonObject() && (p.has("mac") ? sameMac(row.getAsJsonObject().get("mac"), p.get("mac"))
                    : str(row.getAsJsonObject().get("idx")).equals(str(p.get("idx"))))) {
                return row.getAsJsonObject();
            }
        }
        throw new Failure(ERR_BAD_VALUE);
    }

    private void upgradeExtender(JsonElement mac) throws Failure {
        for (JsonElement row : table("hyfi", "connected_ext", "")) {
            if (row.isJsonObject() && mac != null && sameMac(row.getAsJsonObject().get("mac"), mac)) {
                row.getAsJsonObject().add("cur_fw_version", row.getAsJsonObject().get("newest_fw_version"));
            }
        }
    }

    private void upgradeDevices(JsonElement macs) throws Failure {
        JsonArray result = new JsonArray();
        if (macs != null && macs.isJsonArray()) {
            for (JsonElement mac : macs.getAsJsonArray()) {
                upgradeExtender(mac);
                JsonObject status = new JsonObject();
                status.add("mac", mac);
                status.addProperty("status", 2);
                status.add("wait_time", device().getAsJsonObject("wait_time").get("upgrade_dev"));
                result.add(status);
            }
        }
        module("hyfi").add("upgrade_dev_status", result);
    }

    private void checkFirmware() throws Failure {
        String newest = str(section("cloud_config", "upgrade_info").get("version"));
        String current = str(section("device_info", "info").get("sw_version"));
        section("cloud_config", "new_firmware").addProperty("fw_new_notify", newest.equals(current) ? 0 : 1);
        section("cloud_status", "check_fw_ver").addProperty("action_status", 4);
    }

    private void downloadFirmware() throws Failure {
        JsonObject client = section("cloud_status", "client_info");
        client.addProperty("fw_download_status", 2);
        client.addProperty("fw_download_progress", 100);
        section("device_info", "info").add("sw_version", section("cloud_config", "upgrade_info").get("version"));
        section("cloud_config", "new_firmware").addProperty("fw_new_notify", 0);
    }

    /** Bind or unbind this router to a cloud account, asking the stand-in cloud; the outcome goes to cloud_status. */
    private void bind(String action, JsonObject p) throws Failure {
        JsonObject info = section("device_info", "info");
        JsonObject params = new JsonObject();
        params.add("cloudUserName", p.get("username"));
        if (action.equals("bind")) {
            params.add("cloudPassword", p.get("password"));
            params.add("deviceName", info.get("device_name"));
            params.add("deviceModel", info.get("device_model"));
            params.add("deviceHwVer", info.get("hw_version"));
            params.add("fwVer", info.get("sw_version"));
            params.add("deviceMac", section("network", "lan").get("macaddr"));
            params.addProperty("url", ownUrl);
        }
        params.add("deviceId", device().get("device_id"));
        JsonObject request = new JsonObject();
        request.addProperty("method", action.equals("bind") ? "bindDevice" : "unbindDevice");
        request.add("params", params);
        int code;
        try {
            code = intOf(StandIns.postJson(cloudUrl, request, 10000).get("error_code"));
        } catch (IOException e) {
            code = -1;
        }
        JsonObject status = section("cloud_status", action);
        status.addProperty("action_status", 4);
        status.addProperty("err_code", code);
        if (code == 0) {
            section("cloud_config", "bind").add("username", action.equals("bind") ? p.get("username") : new JsonPrimitive(""));
            section("cloud_config", "device_status").addProperty("bind_status", action.equals("bind") ? 1 : 0);
        }
    }

    /** Each status query moves a running test on: 1 downloading, 2 download done, 4 finished (result and history kept). */
    private void advanceSpeedTest() throws Failure {
        JsonObject status = section("speedtest", "bandwidth_test_status");
        int now = intOf(status.get("status"));
        if (now == 1) {
            JsonObject line = device().getAsJsonObject("speedtest_line");
            JsonObject result = section("speedtest", "bandwidth_test_result");
            result.add("download_rate", line.get("download_rate"));
            result.addProperty("err_code", 0);
            status.addProperty("status", 2);
        } else if (now == 2) {
            JsonObject line = device().getAsJsonObject("speedtest_line");
            JsonObject result = section("speedtest", "bandwidth_test_result");
            result.add("upload_rate", line.get("upload_rate"));
            result.add("rtt", line.get("rtt"));
            status.addProperty("status", 4);
            JsonArray history = table("speedtest", "history", "");
            for (int i = 0; i < history.size(); i++) {
                if (history.get(i).isJsonNull()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("date_time", (int) (System.currentTimeMillis() / 1000));
                    row.add("bandwidth_test_download_rate", result.get("download_rate"));
                    row.add("bandwidth_test_upload_rate", result.get("upload_rate"));
                    row.add("bandwidth_test_rtt", result.get("rtt"));
                    row.addProperty("note", "");
                    history.set(i, row);
                    break;
                }
            }
        }
    }

    // ------------------------------------------------------------------ plugins

    /** plugin_config/plugin: counts worked out from the market_plugin table. */
    private JsonObject pluginCounts() throws Failure {
        int pre = 0;
        int manual = 0;
        int canUpdate = 0;
        int notInstalled = 0;
        int good = 0;
        int excellent = 0;
        for (JsonElement row : table("plugin_config", "market_plugin", "")) {
            if (!row.isJsonObject()) {
                continue;
            }
            JsonObject r = row.getAsJsonObject();
            int status = intOf(r.get("status"));
            if (status == 1) {
                notInstalled++;
            } else if (intOf(r.get("property")) == 1) {
                pre++;
            } else {
                manual++;
            }
            if (status != 1 && intOf(r.get("can_update")) == 1) {
                canUpdate++;
            }
            int tag = intOf(r.get("tag"));
            good += tag == 1 ? 1 : 0;
            excellent += tag == 2 ? 1 : 0;
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("pre_installed", pre);
        counts.addProperty("manual_installed", manual);
        counts.addProperty("can_update", canUpdate);
        counts.addProperty("not_installed", notInstalled);
        counts.addProperty("pre_updating", 0);
        counts.addProperty("good_num", good);
        counts.addProperty("excellent_num", excellent);
        return counts;
    }

    private JsonArray pluginRange(int tag, JsonObject p) throws Failure {
        int start = intOf(p.get("index_start"));
        int end = intOf(p.get("index_end"));
        JsonArray rows = new JsonArray();
        int n = 0;
        for (JsonElement row : table("plugin_config", "market_plugin", "")) {
            if (row.isJsonObject() && intOf(row.getAsJsonObject().get("tag")) == tag) {
                if (n >= start && n <= end) {
                    rows.add(row.deepCopy());
                }
                n++;
            }
        }
        return rows;
    }

    private void syncPluginInfo(String name) throws Failure {
        String status = name.equals("get_update_info") ? "get_can_update_plugins"
                : name.equals("get_uninstalled_info") ? "get_not_installed_plugins" : "get_plugins";
        section("cloud_status", status).addProperty("action_status", 4);
    }

    private JsonObject plugin(String id) throws Failure {
        for (JsonElement row : table("plugin_config", "market_plugin", "")) {
            if (row.isJsonObject() && str(row.getAsJsonObject().get("plugin_id")).equals(id)) {
                return row.getAsJsonObject();
            }
        }
        throw new Failure(ERR_BAD_VALUE);
    }

    /** status: 0 installed, 1 not installed (as the app reads it). */
    private void changePlugin(String action, String id) throws Failure {
        JsonObject p = plugin(id);
        if (action.equals("uninstall_plugin")) {
            p.addProperty("status", 1);
        } else {
            if (action.equals("update_plugin") && p.has("last_version")) {
                p.add("version", p.get("last_version"));
                p.addProperty("can_update", 0);
            }
            p.addProperty("status", 0);
        }
        JsonObject storage = section("plugin_config", "storage");
        int used = 0;
        for (JsonElement row : table("plugin_config", "market_plugin", "")) {
            if (row.isJsonObject() && intOf(row.getAsJsonObject().get("status")) == 0) {
                used += intOf(row.getAsJsonObject().get("size"));
            }
        }
        storage.addProperty("used", used);
    }

    private int pluginStatus(String id) throws Failure {
        return intOf(plugin(id).get("status"));
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject module(String name) throws Failure {
        JsonElement m = state.get(name);
        if (m == null || !m.isJsonObject() || name.startsWith("_")) {
            throw new Failure(ERR_BAD_REQUEST);
        }
        return m.getAsJsonObject();
    }

    private JsonObject section(String module, String name) throws Failure {
        JsonElement s = module(module).get(name);
        if (s == null || !s.isJsonObject()) {
            throw new Failure(ERR_BAD_REQUEST);
        }
        return s.getAsJsonObject();
    }

    static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    static int intOf(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return 0;
        }
        try {
            return (int) Long.parseLong(e.getAsString().trim());
        } catch (NumberFormatException x) {
            return 0;
        }
    }
}
