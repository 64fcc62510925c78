/*
 * Callback contract for named events, carrying either no payload or a ReadableMap.
 */
package com.jaltatia.reactnative.componententry;

import com.facebook.react.bridge.ReadableMap;

public interface ReactEventListener {
    public void onEvent(String event);

    public void onEventWithMap(String event, ReadableMap map);
}
