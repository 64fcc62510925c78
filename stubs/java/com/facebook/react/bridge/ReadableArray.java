// Stand-in for React Native's ReadableArray: a JS array handed to Java.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {

    int size();

    String getString(int index);

    ReadableMap getMap(int index);

    ArrayList<Object> toArrayList();
}
