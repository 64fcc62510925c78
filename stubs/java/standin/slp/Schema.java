// Stands in for RouterCommJNI's built-in property knowledge: display names of enumerated properties and the rules for input values (data in stubs/slp-schema.json).
package standin.slp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.StandIns;

import java.util.ArrayList;
import java.util.function.Function;
import java.util.regex.Pattern;

final class Schema {

    private static JsonObject schema;

    private Schema() {
    }

    private static synchronized JsonObject schema() {
        if (schema == null) {
            try {
                schema = StandIns.readJson(StandIns.dir().resolve("slp-schema.json"));
            } catch (Exception e) {
                throw new IllegalStateException("stand-in RouterCommJNI: cannot read slp-schema.json: " + e, e);
            }
        }
        return schema;
    }

    /** The entry for module/section/field, else module/star/field, else null. */
    private static JsonElement lookup(String table, String module, String section, String field) {
        JsonObject entries = schema().getAsJsonObject(table);
        JsonElement exact = entries.get(module + "/" + section + "/" + field);
        return exact != null ? exact : entries.get(module + "/*/" + field);
    }

    /** The display names of an enumerated property, or null when the schema does not know it. */
    static ArrayList<String> displayNames(String module, String section, String field) {
        JsonElement names = lookup("names", module, section, field);
        if (names == null || !names.isJsonArray()) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        for (JsonElement name : (JsonArray) names) {
            list.add(name.getAsString());
        }
        return list;
    }

    /**
     * Checks a value against its rule ({"pattern": regex, "message": text}). Returns null when the
     * value is acceptable (or no rule applies), else the rule's message.
     */
    static String check(String module, String section, String field, String value) {
        JsonElement rule = lookup("rules", module, section, field);
        if (rule == null) {
            return null;
        }
        JsonObject r = rule.getAsJsonObject();
        if (value != null && Pattern.compile(r.get("pattern").getAsString(), Pattern.DOTALL).matcher(value).matches()) {
            return null;
        }
        return r.get("message").getAsString();
    }

    /**
     * Checks a number against its checks in "int_rules" (addresses are ints, a.b.c.d as
     * a<<24|b<<16|c<<8|d): "min"/"max", "netmask" (a non-zero run of ones then zeros), "host_of_mask" (neither the network nor the broadcast
     * address under that field's mask), "subnet_of" with "mask" (in the same subnet as that
     * field), "not_above"/"not_below" (against that field, unsigned). other gives another field's
     * value ("module/section/field"), or null when it is not known; a check whose field is not
     * known passes. Returns null when the value is acceptable, else the failing check's message.
     */
    static String checkInt(String module, String section, String field, int value, Function<String, Integer> other) {
        JsonElement rule = lookup("int_rules", module, section, field);
        if (rule == null) {
            return null;
        }
        for (JsonElement c : rule.getAsJsonArray()) {
            JsonObject check = c.getAsJsonObject();
            boolean ok = true;
            if (check.has("min") && value < check.get("min").getAsInt()) {
                ok = false;
            }
            if (check.has("max") && value > check.get("max").getAsInt()) {
                ok = false;
            }
            if (check.has("netmask") && (value == 0 || (~value & (~value + 1)) != 0)) {
                ok = false;
            }
            if (check.has("host_of_mask")) {
                Integer mask = other.apply(check.get("host_of_mask").getAsString());
                if (mask != null && ((value & ~mask) == 0 || (value | mask) == -1)) {
                    ok = false;
                }
            }
            if (check.has("subnet_of")) {
                Integer ip = other.apply(check.get("subnet_of").getAsString());
                Integer mask = other.apply(check.get("mask").getAsString());
                if (ip != null && mask != null && (value & mask) != (ip & mask)) {
                    ok = false;
                }
            }
            if (check.has("not_above")) {
                Integer limit = other.apply(check.get("not_above").getAsString());
                if (limit != null && Integer.compareUnsigned(value, limit) > 0) {
                    ok = false;
                }
            }
            if (check.has("not_below")) {
                Integer limit = other.apply(check.get("not_below").getAsString());
                if (limit != null && Integer.compareUnsigned(value, limit) < 0) {
                    ok = false;
                }
            }
            if (!ok) {
                return check.get("message").getAsString();
            }
        }
        return null;
    }

    /**
     * The strength the library reports for an accepted password (rules with "strength": true):
     * 1 weak, 2 medium, 3 strong by the kinds of characters used (lower case, upper case, digits,
     * others); 0 for an empty value or a field without such a rule.
     */
    static int strength(String module, String section, String field, String value) {
        JsonElement rule = lookup("rules", module, section, field);
        if (rule == null || !rule.getAsJsonObject().has("strength") || value == null || value.isEmpty()) {
            return 0;
        }
        int kinds = 0;
        for (String kind : new String[]{"[a-z]", "[A-Z]", "[0-9]", "[^a-zA-Z0-9]"}) {
            if (Pattern.compile(kind).matcher(value).find()) {
                kinds++;
            }
        }
        return Math.min(kinds, 3);
    }

    /** The text for an error code, from the schema's "messages", or null. */
    static String message(int code) {
        JsonElement text = schema().getAsJsonObject("messages").get(Integer.toString(code));
        return text == null ? null : text.getAsString();
    }
}
