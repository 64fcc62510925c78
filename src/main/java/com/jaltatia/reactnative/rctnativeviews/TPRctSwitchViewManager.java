/*
 * Bridges a SlipButton toggle to React Native JavaScript under the name RCTTPSwitch. The disabled
 * and value props set its enabled and on/off state, and each change the button reports goes back
 * to JavaScript as a native "topChange" event, which is delivered to the onChange handler.
 * createViewInstance gives each button its own listener, so every event is addressed by that
 * button's view id.
 */
package com.jaltatia.reactnative.rctnativeviews;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.jaltatia.cloudrouter.widget.SlipButton;

import java.util.Map;

public class TPRctSwitchViewManager extends SimpleViewManager<SlipButton> {
    public static final String REACT_CLASS = "RCTTPSwitch";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected SlipButton createViewInstance(ThemedReactContext context) {
        SlipButton buttonView = new SlipButton(context);
        // The listener keeps this button so it can later read the button's context and id when it
        // fires an event.
        buttonView.setOnChangedListener(new SwitchChangeListener(buttonView));
        return buttonView;
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // The native name "topChange" must match the string the listener passes to receiveEvent,
        // or JavaScript never sees the event.
        return MapBuilder.builder()
                .put("topChange", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onChange")))
                .build();
    }

    /**
     * When JavaScript omits or clears disabled, the default of false leaves the switch enabled.
     */
    @ReactProp(name = "disabled", defaultBoolean = false)
    public void setEnable(SlipButton view, boolean disabled) {
        view.setEnabled(!disabled);
    }

    @ReactProp(name = "value")
    public void setSource(SlipButton view, boolean value) {
        // No defaultBoolean is given, so React Native uses false when JavaScript clears the prop,
        // turning the switch off.
        view.setTurnOn(value);
    }

    private class SwitchChangeListener implements SlipButton.OnChangedListener {
        private SlipButton button;

        SwitchChangeListener(SlipButton button) {
            this.button = button;
        }

        @Override
        public void onChanged(boolean enable) {
            // The new state travels under the key "enable". The cast relies on the button's
            // context being the ThemedReactContext it was created with.
            WritableMap event = Arguments.createMap();
            event.putBoolean("enable", enable);
            ((ReactContext) button.getContext())
                    .getJSModule(RCTEventEmitter.class)
                    .receiveEvent(button.getId(), "topChange", event);

        }
    }
}
