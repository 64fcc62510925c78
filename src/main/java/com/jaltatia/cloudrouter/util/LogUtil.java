/*
 * Logging entry points whose bodies are all empty, so every call discards its tag and content and
 * writes nothing. The level constant is fixed to DEBUG_FOR_DUT_TEST, and no method here reads it.
 */
package com.jaltatia.cloudrouter.util;

public class LogUtil {

    public enum LogMode{
        NORMAL,
        DEBUG_FOR_DUT_TEST,
        DEBUG_FOR_WEB_TEST;
    }

    public static final LogMode level = LogMode.DEBUG_FOR_DUT_TEST;

    public static void verboseObject(Object object, String content) {
    }

    public static void verbose(String content) {
    }

    public static void verboseWithTag(String tag, String content) {
    }

    public static void error(String tag, Throwable tr) {
    }

    public static void info(String content) {
    }

    public static void infoWithTag(String tag, String content) {
    }

    public static void warn(String content) {
    }

    public static void warnWithTag(String tag, String content) {
    }

    public static void debug(String content) {
    }

    public static void debugWithTag(String tag, String content) {
    }
}
