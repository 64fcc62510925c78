// Stand-in for React Native's JavaOnlyArray: a ReadableArray held in Java, as a JS array would arrive.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds its values in a list and offers far fewer getters than React Native's JavaOnlyArray.
 */
public class JavaOnlyArray implements ReadableArray {

    private final List<Object> mBackingList = new ArrayList<>();

    public static JavaOnlyArray of(Object... values) {
        JavaOnlyArray array = new JavaOnlyArray();
        array.mBackingList.addAll(Arrays.asList(values));
        return array;
    }

    void add(Object value) {
        mBackingList.add(value);
    }

    @Override
    public int size() {
        return mBackingList.size();
    }

    @Override
    public String getString(int index) {
        return (String) mBackingList.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mBackingList.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> arrayList = new ArrayList<>();
        for (Object value : mBackingList) {
            arrayList.add(JavaOnlyMap.toJava(value));
        }
        return arrayList;
    }
}
