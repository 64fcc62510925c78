// Stands in for RouterCommJNI's result store: the router's replies kept by module and section, and the reads the getSlp* calls make on them.
package standin.slp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A module holds sections (objects), tables (arrays of rows, null for an empty slot) and its own
 * fields (the section "null"). A section not found in the module is looked for one level down:
 * inside a section (an object within it) or inside table rows (then the instance is the parent
 * row and the index the row within it, as hosts_info/plan_rule under host_info).
 */
final class SlpStore {

    private static final Pattern IP = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");
    private static final Pattern MAC = Pattern.compile("([0-9A-Fa-f]{2})[-:]?([0-9A-Fa-f]{2})[-:]?([0-9A-Fa-f]{2})[-:]?([0-9A-Fa-f]{2})[-:]?([0-9A-Fa-f]{2})[-:]?([0-9A-Fa-f]{2})");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+");

    private final Map<String, JsonObject> modules = new HashMap<>();

    void clear() {
        modules.clear();
    }

    /** Files one key of a reply module, replacing what was there. */
    void put(String module, String key, JsonElement value) {
        JsonObject m = modules.get(module);
        if (m == null) {
            m = new JsonObject();
            modules.put(module, m);
        }
        m.add(key, value.deepCopy());
    }

    /** Files a whole reply module key by key. */
    void putModule(String module, JsonObject reply) {
        for (Map.Entry<String, JsonElement> e : reply.entrySet()) {
            put(module, e.getKey(), e.getValue());
        }
    }

    private static final class Located {
        JsonObject plain;
        JsonArray table;
        JsonArray parents;
        String key;
    }

    private Located locate(String module, String section) {
        JsonObject m = modules.get(module);
        if (m == null || section == null) {
            return null;
        }
        Located at = new Located();
        if (section.equals("null")) {
            at.plain = m;
            return at;
        }
        JsonElement direct = m.get(section);
        if (direct != null && direct.isJsonObject()) {
            at.plain = direct.getAsJsonObject();
            return at;
        }
        if (direct != null && direct.isJsonArray()) {
            at.table = direct.getAsJsonArray();
            return at;
        }
        for (Map.Entry<String, JsonElement> e : m.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                JsonElement inner = v.getAsJsonObject().get(section);
                if (inner != null && inner.isJsonObject()) {
                    at.plain = inner.getAsJsonObject();
                    return at;
                }
                if (inner != null && inner.isJsonArray()) {
                    at.table = inner.getAsJsonArray();
                    return at;
                }
            } else if (v.isJsonArray()) {
                for (JsonElement row : v.getAsJsonArray()) {
                    if (row.isJsonObject() && row.getAsJsonObject().has(section)) {
                        at.parents = v.getAsJsonArray();
                        at.key = section;
                        return at;
                    }
                }
            }
        }
        return null;
    }

    private static JsonElement element(JsonArray array, int i) {
        if (array == null || i < 0 || i >= array.size() || array.get(i).isJsonNull()) {
            return null;
        }
        return array.get(i);
    }

    private static JsonElement pick(JsonElement v, int index) {
        if (v == null || v.isJsonNull()) {
            return null;
        }
        if (v.isJsonArray()) {
            return element(v.getAsJsonArray(), index);
        }
        return index == 0 ? v : null;
    }

    /** The value at (module, section, field, instance, index), or null. */
    JsonElement cell(String module, String section, String field, int instance, int index) {
        Located at = locate(module, section);
        if (at == null) {
            return null;
        }
        if (at.plain != null) {
            return instance == 0 ? pick(at.plain.get(field), index) : null;
        }
        if (at.table != null) {
            JsonElement row = element(at.table, instance);
            return row != null && row.isJsonObject() ? pick(row.getAsJsonObject().get(field), index) : null;
        }
        JsonElement parent = element(at.parents, instance);
        if (parent == null || !parent.isJsonObject()) {
            return null;
        }
        JsonElement sub = parent.getAsJsonObject().get(at.key);
        JsonElement row = sub != null && sub.isJsonArray() ? element(sub.getAsJsonArray(), index)
                : (index == 0 ? sub : null);
        return row != null && row.isJsonObject() ? pick(row.getAsJsonObject().get(field), 0) : null;
    }

    /** How many values a field holds: a list's length, 1 for a single value, 0 when absent; for a table, its rows in use. */
    int count(String module, String section, String field) {
        Located at = locate(module, section);
        if (at == null) {
            return 0;
        }
        if (at.plain != null) {
            JsonElement v = at.plain.get(field);
            if (v == null || v.isJsonNull()) {
                return 0;
            }
            return v.isJsonArray() ? v.getAsJsonArray().size() : 1;
        }
        if (at.table != null) {
            int n = 0;
            for (JsonElement row : at.table) {
                if (row.isJsonObject() && row.getAsJsonObject().has(field)) {
                    n++;
                }
            }
            return n;
        }
        return 0;
    }

    /** The slots of a table (parent -1) or of the sub-table in parent row parent; null when there is none. */
    JsonArray slots(String module, String section, int parent) {
        Located at = locate(module, section);
        if (at == null) {
            return null;
        }
        if (parent < 0) {
            if (at.table != null) {
                return at.table;
            }
            if (at.plain != null) {
                JsonArray one = new JsonArray();
                one.add(at.plain);
                return one;
            }
            return null;
        }
        if (at.parents == null) {
            return null;
        }
        JsonElement row = element(at.parents, parent);
        JsonElement sub = row != null && row.isJsonObject() ? row.getAsJsonObject().get(at.key) : null;
        if (sub == null || sub.isJsonNull()) {
            return null;
        }
        if (sub.isJsonArray()) {
            return sub.getAsJsonArray();
        }
        JsonArray one = new JsonArray();
        one.add(sub);
        return one;
    }

    static boolean inUse(JsonElement slot) {
        return slot != null && !slot.isJsonNull();
    }

    // ---- conversions ----

    static Integer toInt(JsonElement v) {
        Long l = toLong(v);
        return l == null ? null : (int) l.longValue();
    }

    static Long toLong(JsonElement v) {
        if (v == null || !v.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = v.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean() ? 1L : 0L;
        }
        if (p.isNumber()) {
            return p.getAsNumber().longValue();
        }
        String s = p.getAsString().trim();
        if (NUMBER.matcher(s).matches()) {
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        Integer ip = ipToInt(s);
        if (ip != null) {
            return (long) ip;
        }
        return macToLong(s);
    }

    static String toStr(JsonElement v) {
        if (v == null || v.isJsonNull()) {
            return null;
        }
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    /** "a.b.c.d" as the int a<<24 | b<<16 | c<<8 | d, or null. */
    static Integer ipToInt(String s) {
        Matcher m = IP.matcher(s == null ? "" : s.trim());
        if (!m.matches()) {
            return null;
        }
        int ip = 0;
        for (int i = 1; i <= 4; i++) {
            int part = Integer.parseInt(m.group(i));
            if (part > 255) {
                return null;
            }
            ip = (ip << 8) | part;
        }
        return ip;
    }

    static String intToIp(int ip) {
        return ((ip >>> 24) & 0xff) + "." + ((ip >>> 16) & 0xff) + "." + ((ip >>> 8) & 0xff) + "." + (ip & 0xff);
    }

    /** "AA-BB-CC-DD-EE-FF" (or with ':' or no separators) as a long, or null. */
    static Long macToLong(String s) {
        Matcher m = MAC.matcher(s == null ? "" : s.trim());
        if (!m.matches()) {
            return null;
        }
        long mac = 0;
        for (int i = 1; i <= 6; i++) {
            mac = (mac << 8) | Integer.parseInt(m.group(i), 16);
        }
        return mac;
    }

    static String longToMac(long mac) {
        StringBuilder s = new StringBuilder();
        for (int shift = 40; shift >= 0; shift -= 8) {
            if (s.length() > 0) {
                s.append('-');
            }
            s.append(String.format("%02X", (mac >>> shift) & 0xff));
        }
        return s.toString();
    }

    static ArrayList<String> strings(JsonElement v) {
        ArrayList<String> list = new ArrayList<>();
        if (v != null && v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) {
                list.add(toStr(e));
            }
        } else if (v != null && !v.isJsonNull()) {
            list.add(toStr(v));
        }
        return list;
    }
}
