// Stand-in for React Native's CatalystInstance: holds the native modules and records what would go to the JS engine, which does not run here.
package com.facebook.react.bridge;

import android.content.res.AssetManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CatalystInstance {

    /**
     * One call made on a JS module from Java.
     */
    public static class JSCall {
        public final Class<? extends JavaScriptModule> module;
        public final String method;
        public final Object[] args;

        JSCall(Class<? extends JavaScriptModule> module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args;
        }
    }

    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final Map<Class<?>, JavaScriptModule> mJSModules = new HashMap<>();
    private final List<JSCall> mJSCalls = Collections.synchronizedList(new ArrayList<JSCall>());
    private final List<String> mLoadedScripts = Collections.synchronizedList(new ArrayList<String>());

    /**
     * A module whose name is taken already replaces the first one only if it says it may.
     */
    public CatalystInstance(List<NativeModule> nativeModules) {
        for (NativeModule module : nativeModules) {
            if (mNativeModules.containsKey(module.getName()) && !module.canOverrideExistingModule()) {
                throw new IllegalStateException("Native module " + module.getName() + " is registered twice");
            }
            mNativeModules.put(module.getName(), module);
        }
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mNativeModules.values()) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    /**
     * Calls a @ReactMethod of a registered module by name, as JS would: JS numbers are cut to int
     * where the method takes an int. The method's own result is returned.
     */
    public Object callNativeMethod(String moduleName, String methodName, Object... args) {
        // React Native's CatalystInstance has no such method, since native methods are reached
        // from JS there.
        NativeModule module = mNativeModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)
                    || method.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = types[i] == int.class && args[i] instanceof Number ? ((Number) args[i]).intValue() : args[i];
            }
            try {
                return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : module, values);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                if (e.getCause() instanceof Error) {
                    throw (Error) e.getCause();
                }
                throw new IllegalStateException(e.getCause());
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName + " with "
                + args.length + " arguments");
    }

    /**
     * The returned object records every call, which getJSCalls then lists.
     */
    public synchronized <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        JavaScriptModule module = mJSModules.get(jsInterface);
        if (module == null) {
            module = (JavaScriptModule) Proxy.newProxyInstance(jsInterface.getClassLoader(),
                    new Class<?>[]{jsInterface}, (proxy, method, args) -> {
                        if (method.getDeclaringClass() == Object.class) {
                            switch (method.getName()) {
                                case "equals":
                                    return proxy == args[0];
                                case "hashCode":
                                    return System.identityHashCode(proxy);
                                default:
                                    return jsInterface.getName();
                            }
                        }
                        // React Native's proxy sends each call across the bridge to JS; here the
                        // call is only added to the list and null is returned.
                        mJSCalls.add(new JSCall(jsInterface, method.getName(), args == null ? new Object[0] : args.clone()));
                        return null;
                    });
            mJSModules.put(jsInterface, module);
        }
        return jsInterface.cast(module);
    }

    public List<JSCall> getJSCalls() {
        synchronized (mJSCalls) {
            return new ArrayList<>(mJSCalls);
        }
    }

    /**
     * With no JS engine the script is not run; its address is kept in load order.
     */
    public void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) {
        mLoadedScripts.add(assetURL);
    }

    public void loadScriptFromFile(String fileName) {
        mLoadedScripts.add(fileName);
    }

    public List<String> getLoadedScripts() {
        synchronized (mLoadedScripts) {
            return new ArrayList<>(mLoadedScripts);
        }
    }
}
