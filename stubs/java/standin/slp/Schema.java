// Stands in for RouterCommJNI's built-in property knowledge: display names of enumerated properties and the rules for input values (data in stubs/slp-schema.json).
package standin.slp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.StandIns;

import java.util.ArrayList;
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
