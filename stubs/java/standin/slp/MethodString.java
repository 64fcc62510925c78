// Stands in for RouterCommJNI's parser of method strings: "get {module [section (field ... out {module [section (field" and "name in (p1 (p2 out (o1 [list (f1".
package standin.slp;

import java.util.ArrayList;
import java.util.List;

final class MethodString {

    static final class Field {
        final String name;
        /** n from "(name#n": a list of n staged values; -1 for a single value. */
        final int count;

        Field(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    static final class Section {
        final String name;
        /** What follows '@' in "[name@parent:index", or null. */
        final String address;
        final List<Field> fields = new ArrayList<>();

        Section(String name, String address) {
            this.name = name;
            this.address = address;
        }

        /** The section's key on the wire: "name" or "name@address". */
        String key() {
            return address == null ? name : name + "@" + address;
        }
    }

    static final class Module {
        final String name;
        final List<Section> sections = new ArrayList<>();

        Module(String name) {
            this.name = name;
        }
    }

    /** The first word: get, set, add, delete or do for the router; the method name for the cloud. */
    final String verb;
    final List<Module> in = new ArrayList<>();
    final List<Module> out = new ArrayList<>();

    private MethodString(String verb) {
        this.verb = verb;
    }

    /**
     * Parses a method string. Tokens are separated by blanks or begin with '{', '[' or '(' (so
     * "history@:3(note" is two tokens). Fields before any section go to the section "null", and
     * a cloud descriptor's fields before any module go to the module "" (the method itself).
     * Returns null for a string without a verb.
     */
    static MethodString parse(String text) {
        if (text == null) {
            return null;
        }
        List<String> tokens = tokenize(text);
        if (tokens.isEmpty() || "{[(".indexOf(tokens.get(0).charAt(0)) >= 0) {
            return null;
        }
        MethodString method = new MethodString(tokens.get(0));
        List<Module> part = method.in;
        Module module = null;
        Section section = null;
        for (int i = 1; i < tokens.size(); i++) {
            String token = tokens.get(i);
            char kind = token.charAt(0);
            String name = token.substring(1);
            if (kind == '{') {
                module = new Module(name);
                part.add(module);
                section = null;
            } else if (kind == '[') {
                if (module == null) {
                    module = new Module("");
                    part.add(module);
                }
                int at = name.indexOf('@');
                section = at < 0 ? new Section(name, null) : new Section(name.substring(0, at), name.substring(at + 1));
                module.sections.add(section);
            } else if (kind == '(') {
                if (module == null) {
                    module = new Module("");
                    part.add(module);
                }
                if (section == null) {
                    section = new Section("null", null);
                    module.sections.add(section);
                }
                int hash = name.indexOf('#');
                int count = -1;
                if (hash >= 0) {
                    try {
                        count = Integer.parseInt(name.substring(hash + 1));
                    } catch (NumberFormatException e) {
                        return null;
                    }
                    name = name.substring(0, hash);
                }
                if (!name.isEmpty()) {
                    section.fields.add(new Field(name, count));
                }
            } else if (token.equals("in")) {
                // "do in" and "method in": the inputs follow.
            } else if (token.equals("out")) {
                part = method.out;
                // A cloud descriptor's outputs belong to the method itself until a module is named.
                module = null;
                section = null;
            } else {
                return null;
            }
        }
        return method;
    }

    private static List<String> tokenize(String text) {
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c) || c == '{' || c == '[' || c == '(') {
                if (current.length() > 0) {
                    tokens.add(current.toString());
                    current.setLength(0);
                }
                if (!Character.isWhitespace(c)) {
                    current.append(c);
                }
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            tokens.add(current.toString());
        }
        return tokens;
    }
}
