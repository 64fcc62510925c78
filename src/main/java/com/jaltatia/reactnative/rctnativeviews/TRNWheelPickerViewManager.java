/*
 * Bridges a WheelPickerView to React Native JavaScript under the name RCTTRNWheelPicker. Props
 * from JavaScript set the item list, curve and cyclic modes, the selected index, the text
 * alignment and the sub-text. Each selection the picker reports is sent back as an "onValueChange"
 * event carrying the position and the item's text. createViewInstance gives each picker its own
 * listener, so events are addressed by that picker's view id.
 */
package com.jaltatia.reactnative.rctnativeviews;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.HashMap;
import java.util.Map;

public class TRNWheelPickerViewManager extends SimpleViewManager<WheelPickerView> {

    public static final String REACT_CLASS = "RCTTRNWheelPicker";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public WheelPickerView createViewInstance(ThemedReactContext context) {
        WheelPickerView wheelView = new WheelPickerView(context);
        // The listener holds this picker so it can read the picker's context and id when a
        // selection fires.
        wheelView.setOnItemSelectedListener(new ValueChangeListener(wheelView));
        return wheelView;
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Here the native event name and the JavaScript handler name are the same. The name must
        // match the string passed to receiveEvent.
        return MapBuilder.builder()
                .put("onValueChange", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onValueChange")))
                .build();
    }

    @ReactProp(name = "data")
    public void setData(WheelPickerView view, ReadableArray data) {
        // toArrayList turns the JavaScript array into a Java list of plain objects, and that list
        // becomes the picker's items.
        view.setData(data.toArrayList());
    }

    @ReactProp(name = "isCurved", defaultBoolean = true)
    public void setCurved(WheelPickerView view, boolean isCurved) {
        view.setCurved(isCurved);
    }


    @ReactProp(name = "isCyclic", defaultBoolean = false)
    public void setCyclic(WheelPickerView view, boolean isCyclic) {
        view.setCyclic(isCyclic);
    }


    /**
     * Defaults to 0, so the first item is selected when JavaScript omits the prop.
     */
    @ReactProp(name = "selectedIndex", defaultInt = 0)
    public void setSelectedIndex(WheelPickerView view, int index) {
        view.setSelectedItemPosition(index);
    }

    @ReactProp(name = "textStyle")
    public void setTextStyle(WheelPickerView view, ReadableMap map) {
        // Only textAlign is read, and every other key is ignored. "right" maps to 2, "left" to 1,
        // and any other value, such as "center", leaves the current alignment unchanged. For
        // example, {textAlign: "center", fontSize: 18} changes nothing.
        HashMap mMap = map.toHashMap();
        for (Object key : mMap.keySet()) {
            if (key.equals("textAlign")) {
                if (mMap.get(key).equals("right")) {
                    view.setItemAlign(2);
                } else if (mMap.get(key).equals("left")) {
                    view.setItemAlign(1);
                }
            }
        }
    }

    @ReactProp(name = "subText")
    public void setSubText(WheelPickerView view, String subText) {
        view.setItemSubText(subText);
    }

    private class ValueChangeListener implements WheelPickerView.OnItemSelectedListener {
        private WheelPickerView wheelPickerView;

        ValueChangeListener(WheelPickerView wheelPickerView) {
            this.wheelPickerView = wheelPickerView;
        }

        @Override
        public void onItemSelected(WheelPickerView picker, Object data, int position) {
            WritableMap event = Arguments.createMap();
            event.putInt("index", position);
            // The item is sent as its toString text, so items that are not strings reach
            // JavaScript as strings.
            event.putString("value", data.toString());
            ((ReactContext) wheelPickerView.getContext())
                    .getJSModule(RCTEventEmitter.class)
                    .receiveEvent(wheelPickerView.getId(), "onValueChange", event);
        }
    }
}
