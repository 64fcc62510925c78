// Stands in for the RouterCommJNI native library's work (stubs/jni/RouterCommJNI.c hands every RouterComm native here): the SLP client to the router and the cloud engine.
package standin.slp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import standin.StandIns;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One static method per RouterComm native, named like it without "Native".
 *
 * <p>SLP: values are staged with appSLPSet* under (module, section, field, instance, index) and
 * sent by appCallSLPMethod as the router's JSON ({"method":"get","m":{"name":[...]}},
 * {"method":"set|do|add","m":{"section":{fields},"own field":v}}, rows as "section@parent:index",
 * {"method":"delete","m":{"section@:index":null}}) to POST http://routerIP/stok=token/ds, or,
 * with connection type 1, through the cloud's passthrough relay for the device ID. Module objects
 * in the reply are kept (each returned key replaces the kept one) for the appSLPGet* reads; the
 * "out" part of a method string names where top-level reply values are kept (e.g. stok, wait_time);
 * an error reply's "data" is kept as authentication/data.
 *
 * <p>Cloud: parameters are staged per method with appCloudSet* and sent by appCloudCallMethod as
 * {"method":name,"params":{...}} to the cloud base URL given to appCloudInit (plus ?token= after a
 * login); the reply's "result" is kept per method for the appCloudGet* reads.
 */
public final class RouterCommLibrary {

    /** Network failure: no reply. */
    static final int ERR_TRANSPORT = -1;
    static final int ERR_NOT_FOUND = -1001;
    static final int ERR_TYPE = -1002;
    static final int ERR_INVALID_VALUE = -1003;
    static final int ERR_METHOD = -1004;

    private static final int TIMEOUT_MILLIS = 10000;
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    // SLP client state
    private static String routerIp = System.getProperty("cloudrouter.router.default_ip", "192.168.1.1");
    private static String token = "";
    private static final Map<String, JsonElement> staged = new HashMap<>();
    private static final SlpStore store = new SlpStore();
    private static final List<String[]> instances = new ArrayList<>();
    private static int curInstance;

    // cloud engine state
    private static String cloudUrl = "";
    private static String cloudToken = "";
    private static int connectionType;
    private static String deviceId = "";
    private static final Map<String, JsonObject> cloudStaged = new HashMap<>();
    private static final Map<String, JsonObject> cloudResults = new HashMap<>();

    private static String lastSlpError = "";
    private static String lastCloudError = "";
    private static String lastError = "";
    /** The token of the last login through either client (router stok or cloud token): appGetToken. */
    private static String lastToken = "";

    private RouterCommLibrary() {
    }

    private static void slpError(String message) {
        lastSlpError = message;
        lastError = message;
    }

    private static void cloudError(String message) {
        lastCloudError = message;
        lastError = message;
    }

    private static String messageFor(int code) {
        String text = Schema.message(code);
        return text != null ? text : "error " + code;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String key(String module, String section, String field, int instance, int index) {
        return module + "|" + section + "|" + field + "|" + instance + "|" + index;
    }

    // ======================================================================== cloud engine

    public static synchronized int appCloudClose() {
        cloudToken = "";
        cloudStaged.clear();
        cloudResults.clear();
        return 0;
    }

    /** url: the cloud's base URL, where every cloud method and the relay are posted. */
    public static synchronized int appCloudInit(String deviceIdIn, String url, String info) {
        appCloudClose();
        cloudUrl = url == null ? "" : url;
        connectionType = 0;
        deviceId = deviceIdIn == null ? "" : deviceIdIn;
        lastCloudError = "";
        return 0;
    }

    public static synchronized int appCloudCallMethod(String method, int reqId) {
        MethodString descriptor = MethodString.parse(method);
        if (descriptor == null) {
            cloudError(messageFor(ERR_METHOD));
            return ERR_METHOD;
        }
        String name = descriptor.verb;
        JsonObject staging = cloudStaged.remove(name);
        JsonObject params = new JsonObject();
        for (MethodString.Module m : descriptor.in) {
            for (MethodString.Section s : m.sections) {
                for (MethodString.Field f : s.fields) {
                    if (staging != null && staging.has(f.name)) {
                        params.add(f.name, staging.get(f.name));
                    }
                }
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("method", name);
        body.add("params", params);
        JsonObject reply;
        try {
            reply = StandIns.postJson(cloudEndpoint(), body, TIMEOUT_MILLIS);
        } catch (IOException e) {
            cloudError(e.getMessage() == null ? e.toString() : e.getMessage());
            return ERR_TRANSPORT;
        }
        int code = errorCode(reply);
        if (code != 0) {
            cloudError(reply.has("msg") ? reply.get("msg").getAsString() : messageFor(code));
            return code;
        }
        JsonObject result = reply.has("result") && reply.get("result").isJsonObject()
                ? reply.getAsJsonObject("result") : new JsonObject();
        cloudResults.put(name, result);
        if (result.has("token")) {
            // a sign-in also becomes the session token that appGetToken hands to the app
            cloudToken = result.get("token").getAsString();
            lastToken = cloudToken;
        }
        if (name.equals("logout")) {
            cloudToken = "";
        }
        return 0;
    }

    private static String cloudEndpoint() {
        return cloudToken.isEmpty() ? cloudUrl : cloudUrl + "?token=" + encode(cloudToken);
    }

    private static int errorCode(JsonObject reply) {
        JsonElement code = reply.get("error_code");
        Integer c = SlpStore.toInt(code);
        return c == null ? 0 : c;
    }

    private static int cloudStage(String method, String param, int index, JsonElement value) {
        JsonObject params = cloudStaged.get(method);
        if (params == null) {
            params = new JsonObject();
            cloudStaged.put(method, params);
        }
        if (index < 0) {
            params.add(param, value);
        } else {
            JsonElement list = params.get(param);
            JsonArray array = list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
            while (array.size() <= index) {
                array.add(JsonNull.INSTANCE);
            }
            array.set(index, value);
            params.add(param, array);
        }
        return 0;
    }

    private static int cloudCheck(String method, String param, String value) {
        String problem = Schema.check("cloud", method, param, value);
        if (problem != null) {
            cloudError(problem);
            return ERR_INVALID_VALUE;
        }
        return 0;
    }

    public static synchronized int appCloudSetStringValue(String method, String param, String value) {
        int check = cloudCheck(method, param, value);
        return check != 0 ? check : cloudStage(method, param, -1, new JsonPrimitive(value == null ? "" : value));
    }

    public static synchronized int appCloudSetStringValueAt(String method, String param, int index, String value) {
        int check = cloudCheck(method, param, value);
        return check != 0 ? check : cloudStage(method, param, index, new JsonPrimitive(value == null ? "" : value));
    }

    public static synchronized int appCloudSetLongValue(String method, String param, long value) {
        return cloudStage(method, param, -1, new JsonPrimitive(value));
    }

    public static synchronized int appCloudSetLongValueAt(String method, String param, int index, long value) {
        return cloudStage(method, param, index, new JsonPrimitive(value));
    }

    public static synchronized int appCloudSetIntValue(String method, String param, int value) {
        return cloudStage(method, param, -1, new JsonPrimitive(value));
    }

    public static synchronized int appCloudSetIntValueAt(String method, String param, int index, int value) {
        return cloudStage(method, param, index, new JsonPrimitive(value));
    }

    /** A result field: result[field] (a list's element index), or field of row index of a list in the result. */
    private static JsonElement cloudCell(String method, String field, int index) {
        JsonObject result = cloudResults.get(method);
        if (result == null) {
            return null;
        }
        JsonElement v = result.get(field);
        if (v != null) {
            if (v.isJsonArray()) {
                JsonArray a = v.getAsJsonArray();
                return index >= 0 && index < a.size() && !a.get(index).isJsonNull() ? a.get(index) : null;
            }
            return index == 0 && !v.isJsonNull() ? v : null;
        }
        JsonArray rows = cloudList(result, field);
        if (rows == null || index < 0 || index >= rows.size() || !rows.get(index).isJsonObject()) {
            return null;
        }
        JsonElement cell = rows.get(index).getAsJsonObject().get(field);
        return cell == null || cell.isJsonNull() ? null : cell;
    }

    private static JsonArray cloudList(JsonObject result, String field) {
        for (Map.Entry<String, JsonElement> e : result.entrySet()) {
            if (e.getValue().isJsonArray()) {
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    if (row.isJsonObject() && row.getAsJsonObject().has(field)) {
                        return e.getValue().getAsJsonArray();
                    }
                }
            }
        }
        return null;
    }

    public static synchronized Result appCloudGetStringValue(String method, String field) {
        return stringResult(cloudCell(method, field, 0));
    }

    public static synchronized Result appCloudGetStringValueAt(String method, String field, int index) {
        return stringResult(cloudCell(method, field, index));
    }

    public static synchronized Result appCloudGetIntValue(String method, String field) {
        return intResult(cloudCell(method, field, 0));
    }

    public static synchronized Result appCloudGetIntValueAt(String method, String field, int index) {
        return intResult(cloudCell(method, field, index));
    }

    public static synchronized Result appCloudLongValue(String method, String field) {
        return longResult(cloudCell(method, field, 0));
    }

    public static synchronized Result appCloudGetLongValueAt(String method, String field, int index) {
        return longResult(cloudCell(method, field, index));
    }

    public static synchronized int appCloudNumInstanceForPropertyInGet(String method, String field) {
        JsonObject result = cloudResults.get(method);
        if (result == null) {
            return 0;
        }
        JsonElement v = result.get(field);
        if (v != null) {
            return v.isJsonArray() ? v.getAsJsonArray().size() : (v.isJsonNull() ? 0 : 1);
        }
        JsonArray rows = cloudList(result, field);
        return rows == null ? 0 : rows.size();
    }

    public static synchronized int appCloudGetPropertyMax(String method, String field) {
        return appCloudNumInstanceForPropertyInGet(method, field);
    }

    public static synchronized String appCloudGetDeviceID() {
        return deviceId;
    }

    public static synchronized int appCloudGetConnectionType() {
        return connectionType;
    }

    /** 0: requests go to the router on the LAN; 1: through the cloud relay to the device ID. */
    public static synchronized void appCloudSetConnectionType(int type) {
        if (type != connectionType) {
            store.clear();
        }
        connectionType = type;
    }

    public static synchronized void appCloudSetDeviceID(String id) {
        String value = id == null ? "" : id;
        if (!value.equals(deviceId)) {
            store.clear();
        }
        deviceId = value;
    }

    public static synchronized int appCloudCheckEmailAddress(String email) {
        return email != null && EMAIL.matcher(email).matches() ? 0 : ERR_INVALID_VALUE;
    }

    /** Replies here are synchronous; there is nothing to notify. */
    public static synchronized void appCloudSetMethodNotification() {
    }

    public static synchronized String appCloudGetLastError() {
        return lastCloudError;
    }

    public static synchronized String appCloudGetToken() {
        return cloudToken;
    }

    // ======================================================================== SLP client state

    public static synchronized void appSLPSetToken(String value) {
        token = value == null ? "" : value;
    }

    public static synchronized String appSLPGetToken() {
        return token;
    }

    public static synchronized void appSetToken(String value) {
        appSLPSetToken(value);
        lastToken = token;
    }

    public static synchronized String appGetToken() {
        return lastToken;
    }

    /** A new SLP client: no router session, nothing staged or read yet. */
    public static synchronized int appSLPInit(String ip) {
        appSLPClose();
        instances.clear();
        curInstance = 0;
        token = "";
        routerIp = System.getProperty("cloudrouter.router.default_ip", "192.168.1.1");
        lastSlpError = "";
        return 0;
    }

    public static synchronized int appSLPClose() {
        store.clear();
        staged.clear();
        return 0;
    }

    public static synchronized void appSLPSetRouterIP(String ip) {
        String value = ip == null ? "" : ip;
        if (!value.equals(routerIp)) {
            store.clear();
        }
        routerIp = value;
    }

    public static synchronized String appSLPGetRouterIP() {
        return routerIp;
    }

    public static synchronized int appSLPAddInstance(String mac, int updateFlag) {
        for (int i = 0; i < instances.size(); i++) {
            if (instances.get(i) != null && instances.get(i)[0].equalsIgnoreCase(mac)) {
                return i;
            }
        }
        instances.add(new String[]{mac, ""});
        return instances.size() - 1;
    }

    public static synchronized int appSLPRemoveInstance(int id) {
        if (id < 0 || id >= instances.size() || instances.get(id) == null) {
            return ERR_NOT_FOUND;
        }
        instances.set(id, null);
        return 0;
    }

    public static synchronized Result appSLPGetInstanceIP(int id) {
        if (id < 0 || id >= instances.size() || instances.get(id) == null) {
            return Result.error(ERR_NOT_FOUND);
        }
        return stringResult(new JsonPrimitive(instances.get(id)[1]));
    }

    public static synchronized int appSLPSetInstanceIP(int id, String ip) {
        if (id < 0 || id >= instances.size() || instances.get(id) == null) {
            return ERR_NOT_FOUND;
        }
        instances.get(id)[1] = ip == null ? "" : ip;
        return 0;
    }

    public static synchronized int appSLPSetCurInstance(int index) {
        curInstance = index;
        return 0;
    }

    public static synchronized int appSLPGetCurInstance() {
        return curInstance;
    }

    // ======================================================================== SLP staging

    private static int stage(String module, String section, String field, int instance, int index, JsonElement value) {
        staged.put(key(module, section, field, instance, index), value);
        return 0;
    }

    private static int stageString(String module, String section, String field, int instance, int index, String value) {
        String problem = Schema.check(module, section, field, value);
        if (problem != null) {
            slpError(problem);
            return ERR_INVALID_VALUE;
        }
        stage(module, section, field, instance, index, new JsonPrimitive(value == null ? "" : value));
        return Schema.strength(module, section, field, value);
    }

    private static int stageNumber(String module, String section, String field, int instance, int index, long value) {
        String problem = Schema.check(module, section, field, Long.toString(value));
        if (problem == null && value == (int) value) {
            problem = Schema.checkInt(module, section, field, (int) value, RouterCommLibrary::current);
        }
        if (problem != null) {
            slpError(problem);
            return ERR_INVALID_VALUE;
        }
        return stage(module, section, field, instance, index, new JsonPrimitive(value));
    }

    public static synchronized int appSLPSetStringValue(String module, String section, String field, String value) {
        return stageString(module, section, field, 0, 0, value);
    }

    public static synchronized int appSLPSetStringValueAt(String module, String section, String field, int instance, int index, String value) {
        return stageString(module, section, field, instance, index, value);
    }

    /** A field's value as the library knows it ("module/section/field"): staged for the next call, else from the last reply. */
    private static Integer current(String path) {
        String[] p = path.split("/");
        JsonElement v = staged.get(key(p[0], p[1], p[2], 0, 0));
        return SlpStore.toInt(v != null ? v : store.cell(p[0], p[1], p[2], 0, 0));
    }

    public static synchronized int appSLPSetIntValue(String module, String section, String field, int value) {
        return stageNumber(module, section, field, 0, 0, value);
    }

    public static synchronized int appSLPSetIntValueAt(String module, String section, String field, int instance, int index, int value) {
        return stageNumber(module, section, field, instance, index, value);
    }

    public static synchronized int appSLPSetLongValue(String module, String section, String field, long value) {
        return stageNumber(module, section, field, 0, 0, value);
    }

    public static synchronized int appSLPSetLongValueAt(String module, String section, String field, int instance, int index, long value) {
        return stageNumber(module, section, field, instance, index, value);
    }

    /** How many list values are staged for a field (index 0, 1, ... of instance 0). */
    public static synchronized int appSLPNumInstanceForPropertyInSet(String module, String section, String field, int updateFlag) {
        int n = 0;
        while (staged.containsKey(key(module, section, field, 0, n))) {
            n++;
        }
        return n;
    }

    // ======================================================================== SLP calls

    public static synchronized int appCallSLPMethod(String method, int reqId) {
        MethodString parsed = MethodString.parse(method);
        if (parsed == null || !isVerb(parsed.verb)) {
            slpError(messageFor(ERR_METHOD));
            return ERR_METHOD;
        }
        List<String> sent = new ArrayList<>();
        JsonObject body = requestBody(parsed, sent);
        JsonObject reply;
        try {
            reply = send(body);
        } catch (IOException e) {
            slpError(e.getMessage() == null ? e.toString() : e.getMessage());
            return ERR_TRANSPORT;
        }
        for (String k : sent) {
            staged.remove(k);
        }
        int code = errorCode(reply);
        if (code != 0) {
            if (reply.has("data") && reply.get("data").isJsonObject()) {
                store.put("authentication", "data", reply.get("data"));
            }
            slpError(reply.has("msg") ? reply.get("msg").getAsString() : messageFor(code));
            return code;
        }
        keep(parsed, reply);
        return 0;
    }

    public static synchronized int appSLPCallMethod(String method, int reqId) {
        return appCallSLPMethod(method, reqId);
    }

    private static boolean isVerb(String verb) {
        return verb.equals("get") || verb.equals("set") || verb.equals("add") || verb.equals("delete") || verb.equals("do");
    }

    /** The router JSON for a parsed method string; the staging keys it used go to sent. */
    private static JsonObject requestBody(MethodString method, List<String> sent) {
        JsonObject body = new JsonObject();
        body.addProperty("method", method.verb);
        for (MethodString.Module m : method.in) {
            if (method.verb.equals("get")) {
                JsonArray names = new JsonArray();
                for (MethodString.Section s : m.sections) {
                    names.add(s.key());
                }
                JsonObject get = new JsonObject();
                if (names.size() == 1) {
                    get.add("name", names.get(0));
                } else {
                    get.add("name", names);
                }
                body.add(m.name, get);
                continue;
            }
            JsonObject module = body.has(m.name) && body.get(m.name).isJsonObject() ? body.getAsJsonObject(m.name) : new JsonObject();
            for (MethodString.Section s : m.sections) {
                if (s.name.equals("null")) {
                    for (MethodString.Field f : s.fields) {
                        if (!f.name.equals("null")) {
                            module.add(f.name, stagedValue(m.name, s, f, sent));
                        }
                    }
                } else if (method.verb.equals("delete") || s.fields.isEmpty()) {
                    module.add(s.key(), JsonNull.INSTANCE);
                } else {
                    JsonObject fields = new JsonObject();
                    for (MethodString.Field f : s.fields) {
                        fields.add(f.name, stagedValue(m.name, s, f, sent));
                    }
                    module.add(s.key(), fields);
                }
            }
            body.add(m.name, module.size() == 0 ? JsonNull.INSTANCE : module);
        }
        return body;
    }

    /** A field's staged value: a list for "(field#n", the row's value for "[section@...:n", else the plain value; null when nothing is staged. */
    private static JsonElement stagedValue(String module, MethodString.Section s, MethodString.Field f, List<String> sent) {
        if (f.count >= 0) {
            JsonArray list = new JsonArray();
            for (int i = 0; i < f.count; i++) {
                String k = key(module, s.name, f.name, 0, i);
                JsonElement v = staged.get(k);
                list.add(v == null ? JsonNull.INSTANCE : v);
                sent.add(k);
            }
            return list;
        }
        int instance = 0;
        if (s.address != null) {
            try {
                instance = Integer.parseInt(s.address.substring(s.address.lastIndexOf(':') + 1));
            } catch (NumberFormatException e) {
                instance = 0;
            }
        }
        String k = key(module, s.name, f.name, instance, 0);
        JsonElement v = staged.get(k);
        sent.add(k);
        return v == null ? JsonNull.INSTANCE : v;
    }

    /** Sends a router request on the LAN, or through the cloud relay in connection type 1. */
    private static JsonObject send(JsonObject body) throws IOException {
        if (connectionType == 1) {
            JsonObject params = new JsonObject();
            params.addProperty("deviceId", deviceId);
            params.add("requestData", body);
            JsonObject relay = new JsonObject();
            relay.addProperty("method", "passthrough");
            relay.add("params", params);
            JsonObject reply = StandIns.postJson(cloudEndpoint(), relay, TIMEOUT_MILLIS);
            if (errorCode(reply) != 0) {
                return reply;
            }
            JsonElement result = reply.get("result");
            if (result == null || !result.isJsonObject() || !result.getAsJsonObject().has("responseData")) {
                throw new IOException("relay reply without responseData");
            }
            return result.getAsJsonObject().getAsJsonObject("responseData");
        }
        return StandIns.postJson("http://" + routerIp + "/stok=" + encode(token) + "/ds", body, TIMEOUT_MILLIS);
    }

    /** Keeps a successful reply: module objects by key, then the values the "out" part names. */
    private static void keep(MethodString method, JsonObject reply) {
        List<String> outNames = new ArrayList<>();
        for (MethodString.Module m : method.out) {
            for (MethodString.Section s : m.sections) {
                if (s.fields.isEmpty()) {
                    outNames.add(s.name);
                }
                for (MethodString.Field f : s.fields) {
                    outNames.add(f.name);
                }
            }
        }
        for (Map.Entry<String, JsonElement> e : reply.entrySet()) {
            if (e.getValue().isJsonObject() && !outNames.contains(e.getKey())) {
                store.putModule(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        for (MethodString.Module m : method.out) {
            JsonObject module = reply.has(m.name) && reply.get(m.name).isJsonObject() ? reply.getAsJsonObject(m.name) : null;
            for (MethodString.Section s : m.sections) {
                JsonObject section = module != null && module.has(s.name) && module.get(s.name).isJsonObject()
                        ? module.getAsJsonObject(s.name) : null;
                if (s.fields.isEmpty()) {
                    JsonElement v = module != null && module.has(s.name) ? module.get(s.name) : reply.get(s.name);
                    if (v != null) {
                        store.put(m.name, s.name, v);
                    }
                    continue;
                }
                for (MethodString.Field f : s.fields) {
                    JsonElement v = null;
                    if (section != null) {
                        v = section.get(f.name);
                    }
                    if (v == null && module != null && s.name.equals("null")) {
                        v = module.get(f.name);
                    }
                    if (v == null) {
                        v = reply.get(f.name);
                    }
                    if (v == null) {
                        continue;
                    }
                    if (s.name.equals("null")) {
                        store.put(m.name, f.name, v);
                    } else {
                        JsonObject kept = new JsonObject();
                        kept.add(f.name, v);
                        mergeSection(m.name, s.name, kept);
                    }
                    if (f.name.equals("stok")) {
                        token = SlpStore.toStr(v);
                        lastToken = token;
                    }
                }
            }
        }
    }

    /** Adds fields to a kept section without dropping its other fields. */
    private static void mergeSection(String module, String section, JsonObject fields) {
        JsonArray slots = store.slots(module, section, -1);
        JsonObject merged = new JsonObject();
        if (slots != null && slots.size() == 1 && slots.get(0).isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : slots.get(0).getAsJsonObject().entrySet()) {
                merged.add(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            merged.add(e.getKey(), e.getValue());
        }
        store.put(module, section, merged);
    }

    /** Sends a ready-made router request (JSON text) and returns the router's reply text. */
    public static synchronized Result appCallPassThrough(String message, int size, int reqId) {
        JsonElement body;
        try {
            body = JsonParser.parseString(message);
        } catch (RuntimeException e) {
            slpError(messageFor(ERR_METHOD));
            return Result.error(ERR_METHOD);
        }
        if (!body.isJsonObject()) {
            slpError(messageFor(ERR_METHOD));
            return Result.error(ERR_METHOD);
        }
        try {
            JsonObject reply = send(body.getAsJsonObject());
            Result r = Result.error(errorCode(reply));
            r.stringValue = reply.toString();
            return r;
        } catch (IOException e) {
            slpError(e.getMessage() == null ? e.toString() : e.getMessage());
            return Result.error(ERR_TRANSPORT);
        }
    }

    // ======================================================================== SLP reads

    private static Result stringResult(JsonElement v) {
        String s = SlpStore.toStr(v);
        if (s == null) {
            return Result.error(ERR_NOT_FOUND);
        }
        Result r = Result.error(0);
        r.stringValue = s;
        return r;
    }

    private static Result intResult(JsonElement v) {
        if (v == null) {
            return Result.error(ERR_NOT_FOUND);
        }
        Integer i = SlpStore.toInt(v);
        if (i == null) {
            return Result.error(ERR_TYPE);
        }
        Result r = Result.error(0);
        r.intValue = i;
        return r;
    }

    private static Result longResult(JsonElement v) {
        if (v == null) {
            return Result.error(ERR_NOT_FOUND);
        }
        Long l = SlpStore.toLong(v);
        if (l == null) {
            return Result.error(ERR_TYPE);
        }
        Result r = Result.error(0);
        r.longValue = l;
        return r;
    }

    public static synchronized Result appSLPGetStringValue(String module, String section, String field) {
        return stringResult(store.cell(module, section, field, 0, 0));
    }

    public static synchronized Result appSLPGetStringValueAt(String module, String section, String field, int instance, int index) {
        return stringResult(store.cell(module, section, field, instance, index));
    }

    public static synchronized Result appSLPGetIntValue(String module, String section, String field) {
        return intResult(store.cell(module, section, field, 0, 0));
    }

    public static synchronized Result appSLPGetIntValueAt(String module, String section, String field, int instance, int index) {
        return intResult(store.cell(module, section, field, instance, index));
    }

    public static synchronized Result appSLPGetLongValue(String module, String section, String field) {
        return longResult(store.cell(module, section, field, 0, 0));
    }

    public static synchronized Result appSLPGetLongValueAt(String module, String section, String field, int instance, int index) {
        return longResult(store.cell(module, section, field, instance, index));
    }

    public static synchronized int appSLPNumInstanceForPropertyInGet(String module, String section, String field, int updateFlag) {
        return store.count(module, section, field);
    }

    /** Display names from the schema; for a property the schema does not know, its own list values. */
    public static synchronized Result appSLPGetProperty(String module, String section, String field) {
        ArrayList<String> names = Schema.displayNames(module, section, field);
        if (names == null) {
            JsonArray slots = store.slots(module, section, -1);
            JsonElement v = slots != null && slots.size() > 0 && slots.get(0).isJsonObject()
                    ? slots.get(0).getAsJsonObject().get(field) : null;
            if (v == null) {
                slpError(messageFor(ERR_NOT_FOUND));
                return Result.error(ERR_NOT_FOUND);
            }
            names = SlpStore.strings(v);
        }
        Result r = Result.error(0);
        r.names = names;
        return r;
    }

    public static synchronized int appSLPGetValueDisplayNameIndex(String module, String section, String field, String displayName) {
        ArrayList<String> names = appSLPGetProperty(module, section, field).names;
        int index = names.indexOf(displayName);
        return index >= 0 ? index : ERR_NOT_FOUND;
    }

    public static synchronized Result appSLPGetValidInfo(String module, String section, int parent) {
        JsonArray slots = store.slots(module, section, parent);
        if (slots == null) {
            return Result.error(ERR_NOT_FOUND);
        }
        Result r = Result.error(0);
        r.maxNum = slots.size();
        for (JsonElement slot : slots) {
            r.valid.add(SlpStore.inUse(slot) ? 1 : 0);
        }
        return r;
    }

    /** The slot of the position-th row in use, in a table (parent -1) or under parent row parent. */
    public static synchronized int appSLPGetInstanceIndex(String module, String section, int position, int parent) {
        JsonArray slots = store.slots(module, section, parent);
        if (slots == null) {
            return ERR_NOT_FOUND;
        }
        int seen = 0;
        for (int i = 0; i < slots.size(); i++) {
            if (SlpStore.inUse(slots.get(i))) {
                if (seen == position) {
                    return i;
                }
                seen++;
            }
        }
        return ERR_NOT_FOUND;
    }

    /** The first free slot of a table (parent -1) or under parent row parent. */
    public static synchronized int appSLPFindFirstAvailIndex(String module, String section, int parent) {
        JsonArray slots = store.slots(module, section, parent);
        if (slots == null) {
            return ERR_NOT_FOUND;
        }
        for (int i = 0; i < slots.size(); i++) {
            if (!SlpStore.inUse(slots.get(i))) {
                return i;
            }
        }
        return ERR_NOT_FOUND;
    }

    public static synchronized int appSLPHasEptManage() {
        return store.count("function", "module_spec", "ept_manage") > 0 ? 1 : 0;
    }

    /** Device discovery is done by the app itself (api/RouterDiscovery); this finds nothing. */
    public static synchronized int appSLPDiscoverDevice(int timeout) {
        return 0;
    }

    // ======================================================================== errors

    public static synchronized String appSLPGetLastError() {
        return lastSlpError;
    }

    public static synchronized String appGetLastErrorMessage() {
        return lastError;
    }

    public static synchronized Result appGetMessageFromErrorCode(int code) {
        Result r = Result.error(0);
        r.stringValue = messageFor(code);
        return r;
    }

    public static synchronized Result appSLPGetMessageFromErrorCode(int code) {
        Result r = Result.error(Schema.message(code) == null ? ERR_NOT_FOUND : 0);
        r.intValue = code;
        return r;
    }

    // ======================================================================== addresses

    public static synchronized Result appSLPValidateMACAddress(String mac) {
        Long value = SlpStore.macToLong(mac);
        if (value == null) {
            return Result.error(ERR_INVALID_VALUE);
        }
        Result r = Result.error(0);
        r.longValue = value;
        return r;
    }

    public static synchronized Result appSLPValidateIPAddress(String ip) {
        Integer value = SlpStore.ipToInt(ip);
        if (value == null) {
            return Result.error(ERR_INVALID_VALUE);
        }
        Result r = Result.error(0);
        r.intValue = value;
        return r;
    }

    /** An IP address ("a.b.c.d") or a decimal number as an int. */
    public static synchronized Result appSLPConvertStringToInt(String text) {
        Integer value = SlpStore.toInt(new JsonPrimitive(text == null ? "" : text));
        if (value == null) {
            return Result.error(ERR_INVALID_VALUE);
        }
        Result r = Result.error(0);
        r.intValue = value;
        return r;
    }

    public static synchronized String appSLPConvertToIPAddressString(int ip) {
        return SlpStore.intToIp(ip);
    }

    public static synchronized String appSLPConvertToMACAddressString(long mac) {
        return SlpStore.longToMac(mac);
    }

    /** 1 when both addresses are in the same subnet under both masks, else 0. */
    public static synchronized int appSLPCheckIfInSameSubnet(int mask1, int mask2, int ip1, int ip2) {
        int mask = mask1 & mask2;
        return (ip1 & mask) == (ip2 & mask) ? 1 : 0;
    }

    /** 1 when ip is the subnet's network or broadcast address, else 0. */
    public static synchronized int appSLPCheckIfBroadcastOrSubnetIP(int mask, int ip) {
        int host = ip & ~mask;
        return host == 0 || host == ~mask ? 1 : 0;
    }

    public static synchronized int appSLPCheckEmailAddress(String email) {
        return appCloudCheckEmailAddress(email);
    }
}
