// Stand-in for React Native's ViewManager: makes one kind of native view for JS and sets its props.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /**
     * The view gets the JS tag as its id, as events name their view by it.
     */
    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    /**
     * Hands each prop to the @ReactProp setter of its name. A null prop gives the setter its
     * default.
     */
    public void updateProperties(T view, ReadableMap props) {
        for (String name : props.toHashMap().keySet()) {
            for (Method method : getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                if (prop == null || !prop.name().equals(name)) {
                    continue;
                }
                Class<?> type = method.getParameterTypes()[1];
                Object value;
                if (type == boolean.class) {
                    value = props.isNull(name) ? prop.defaultBoolean() : props.getBoolean(name);
                } else if (type == int.class) {
                    value = props.isNull(name) ? prop.defaultInt() : props.getInt(name);
                } else if (props.isNull(name)) {
                    value = null;
                } else if (type == String.class) {
                    value = props.getString(name);
                } else if (type == ReadableArray.class) {
                    value = props.getArray(name);
                } else {
                    value = props.getMap(name);
                }
                try {
                    method.invoke(this, view, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("Error while updating prop " + name, e.getCause());
                }
            }
        }
    }

    /**
     * Native event names with the JS props they reach; none by default.
     */
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return null;
    }
}
