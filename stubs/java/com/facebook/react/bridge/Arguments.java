// Stand-in for React Native's Arguments: builds the maps that Java sends to JS.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.List;

public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    /**
     * Nested bundles become maps and lists become arrays; other values are kept as they are.
     */
    public static WritableMap fromBundle(Bundle bundle) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (String key : bundle.keySet()) {
            map.put(key, fromValue(bundle.get(key)));
        }
        return map;
    }

    private static Object fromValue(Object value) {
        if (value instanceof Bundle) {
            return fromBundle((Bundle) value);
        }
        if (value instanceof List) {
            JavaOnlyArray array = new JavaOnlyArray();
            for (Object item : (List<?>) value) {
                array.add(fromValue(item));
            }
            return array;
        }
        return value;
    }
}
