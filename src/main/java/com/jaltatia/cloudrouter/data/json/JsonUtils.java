/*
 * Turns JSON text into response entities and request maps into JSON through one shared Gson
 * instance, which writes null fields and formats dates as year-month-day. Most typed parse helpers
 * go through fromJson, which replaces null or malformed input with a fixed error-code document, so
 * callers get an object rather than a syntax exception. parseJson and parseRequestMap pass input
 * straight to Gson without that fallback. Requests are written either as a bare map or wrapped
 * with a method name in a TPJSONRequestObject.
 */
package com.jaltatia.cloudrouter.data.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jaltatia.cloudrouter.entity.CloudDefaultRsp;
import com.jaltatia.cloudrouter.entity.CloudPushEvent;
import com.jaltatia.cloudrouter.entity.CloudRequstHashMap;
import com.jaltatia.cloudrouter.entity.ErrorCodeRsp;
import com.jaltatia.cloudrouter.entity.RouterGetRealtimeMsgRsp;
import com.jaltatia.cloudrouter.entity.RouterLoginRsp;
import com.jaltatia.cloudrouter.entity.RouterWanStatusRsp;
import com.jaltatia.cloudrouter.entity.json.TPJSONRequestObject;

import java.lang.reflect.Type;

public class JsonUtils {

    private static Gson gson;

    static {
        if (gson == null) {
            gson = new GsonBuilder()
                    .serializeNulls()
                    .setDateFormat("yyyy-MM-dd")
                    .create();
        }
    }

    public static CloudDefaultRsp parseDefaultRsp(String json) {
        return (CloudDefaultRsp) fromJson(json, CloudDefaultRsp.class);
    }

    /**
     * A null json is swapped for a document holding only an error_code, and a JsonSyntaxException
     * is swapped for a second fixed document. Either way the caller gets an instance of clazz
     * instead of null or a throw. Other Gson exceptions still propagate.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        T value;
        if (null == json) {
            json = "{\"error_code\":-10101}";
        }
        try {
            if (null == gson) {
                return null;
            } else {
                value = gson.fromJson(json, clazz);
            }
        } catch (JsonSyntaxException e) {
            // The fallback is parsed into the requested class, so it carries the code only if
            // clazz declares an error_code field.
            return gson.fromJson("{\"error_code\":-10100}", clazz);
        }
        return value;
    }

    public static String toJson(CloudRequstHashMap map) {
        return gson.toJson(map);
    }

    public static String toJsonRequest(String method, CloudRequstHashMap map) {
        // The JSON shape comes from the fields of TPJSONRequestObject, with the method name placed
        // next to the map.
        TPJSONRequestObject object = new TPJSONRequestObject(method, map);
        return gson.toJson(object);
    }

    public static CloudPushEvent parseCloudPushEvent(String json) {
        return parseJson(json, CloudPushEvent.class);
    }

    /**
     * Unlike fromJson, there is no null substitution, and malformed input throws
     * JsonSyntaxException to the caller.
     */
    public static <T> T parseJson(String json, Class<T> clazz) {
        return (null == gson) ? null : gson.fromJson(json, clazz);
    }

    public static ErrorCodeRsp parseErrorCodeRsp(String json) {
        return (ErrorCodeRsp) fromJson(json, ErrorCodeRsp.class);
    }

    public static RouterGetRealtimeMsgRsp parseRealtimeMsgRsp(String json) {
        return (RouterGetRealtimeMsgRsp) fromJson(json, RouterGetRealtimeMsgRsp.class);
    }

    public static RouterLoginRsp parseLoginRsp(String json) {
        return (RouterLoginRsp) fromJson(json, RouterLoginRsp.class);
    }

    public static RouterWanStatusRsp parseWanStatusRsp(String json) {
        return (RouterWanStatusRsp) fromJson(json, RouterWanStatusRsp.class);
    }

    public static CloudRequstHashMap parseRequestMap(String json) {
        CloudRequstHashMap map = null;
        // With gson unset this returns null. Otherwise malformed input throws, because no fallback
        // is applied here.
        if (gson != null) {
            Type collectionType = new TypeToken<CloudRequstHashMap>() {
            }.getType();
            map = ((CloudRequstHashMap) gson.fromJson(json, collectionType));
        }
        return map;
    }

}
