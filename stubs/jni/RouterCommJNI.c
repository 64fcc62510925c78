// Stands in for the RouterCommJNI native library: each RouterComm native hands its arguments to standin.slp.RouterCommLibrary (stubs/java) and turns the answer into the app's RouterEntity wrapper.
#include <jni.h>
#include <stdarg.h>
#include <stddef.h>

/*
 * FindClass from a native method resolves through the class loader of the class that declared
 * the native (RouterComm), so the stand-in's Java side is found wherever RouterComm was loaded.
 */
#define LIBRARY "standin/slp/RouterCommLibrary"
#define RESULT "standin/slp/Result"
#define ENTITY(name) "com/jaltatia/slpservicejni/RouterEntity/" name

static jclass library(JNIEnv *env, const char *name, const char *sig, jmethodID *method) {
    jclass cls = (*env)->FindClass(env, LIBRARY);
    if (cls == NULL) {
        return NULL;
    }
    *method = (*env)->GetStaticMethodID(env, cls, name, sig);
    return *method == NULL ? NULL : cls;
}

static jint call_int(JNIEnv *env, const char *name, const char *sig, ...) {
    jmethodID method;
    jclass cls = library(env, name, sig, &method);
    jint value = -1;
    if (cls != NULL) {
        va_list args;
        va_start(args, sig);
        value = (*env)->CallStaticIntMethodV(env, cls, method, args);
        va_end(args);
    }
    return value;
}

static void call_void(JNIEnv *env, const char *name, const char *sig, ...) {
    jmethodID method;
    jclass cls = library(env, name, sig, &method);
    if (cls != NULL) {
        va_list args;
        va_start(args, sig);
        (*env)->CallStaticVoidMethodV(env, cls, method, args);
        va_end(args);
    }
}

static jobject call_object(JNIEnv *env, const char *name, const char *sig, ...) {
    jmethodID method;
    jclass cls = library(env, name, sig, &method);
    jobject value = NULL;
    if (cls != NULL) {
        va_list args;
        va_start(args, sig);
        value = (*env)->CallStaticObjectMethodV(env, cls, method, args);
        va_end(args);
    }
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return value;
}

/* A new instance of a RouterEntity class through its no-argument constructor. */
static jobject new_entity(JNIEnv *env, const char *class_name, jclass *cls) {
    jmethodID init;
    *cls = (*env)->FindClass(env, class_name);
    if (*cls == NULL) {
        return NULL;
    }
    init = (*env)->GetMethodID(env, *cls, "<init>", "()V");
    return init == NULL ? NULL : (*env)->NewObject(env, *cls, init);
}

static jint result_int(JNIEnv *env, jobject result, const char *field) {
    jclass cls = (*env)->GetObjectClass(env, result);
    return (*env)->GetIntField(env, result, (*env)->GetFieldID(env, cls, field, "I"));
}

static jobject result_object(JNIEnv *env, jobject result, const char *field, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, result);
    return (*env)->GetObjectField(env, result, (*env)->GetFieldID(env, cls, field, sig));
}

static void set_int(JNIEnv *env, jobject entity, jclass cls, const char *field, jint value) {
    (*env)->SetIntField(env, entity, (*env)->GetFieldID(env, cls, field, "I"), value);
}

static void set_object(JNIEnv *env, jobject entity, jclass cls, const char *field, const char *sig, jobject value) {
    (*env)->SetObjectField(env, entity, (*env)->GetFieldID(env, cls, field, sig), value);
}

static jobject int_entity(JNIEnv *env, jobject result) {
    jclass cls;
    jobject entity;
    if (result == NULL || (entity = new_entity(env, ENTITY("IntValueWrapperEntity"), &cls)) == NULL) {
        return NULL;
    }
    set_int(env, entity, cls, "intValue", result_int(env, result, "intValue"));
    set_int(env, entity, cls, "errorCode", result_int(env, result, "code"));
    return entity;
}

static jobject long_entity(JNIEnv *env, jobject result) {
    jclass cls, result_cls;
    jobject entity;
    if (result == NULL || (entity = new_entity(env, ENTITY("LongValueWrapperEntity"), &cls)) == NULL) {
        return NULL;
    }
    result_cls = (*env)->GetObjectClass(env, result);
    (*env)->SetLongField(env, entity, (*env)->GetFieldID(env, cls, "longValue", "J"),
            (*env)->GetLongField(env, result, (*env)->GetFieldID(env, result_cls, "longValue", "J")));
    return entity;
}

static jobject string_entity(JNIEnv *env, jobject result) {
    jclass cls;
    jobject entity;
    if (result == NULL || (entity = new_entity(env, ENTITY("StringValueWrapperEntity"), &cls)) == NULL) {
        return NULL;
    }
    set_object(env, entity, cls, "stringValue", "Ljava/lang/String;",
            result_object(env, result, "stringValue", "Ljava/lang/String;"));
    set_int(env, entity, cls, "errorCode", result_int(env, result, "code"));
    return entity;
}

static jobject property_entity(JNIEnv *env, jobject result) {
    jclass cls, wrapper_cls;
    jobject property, wrapper;
    if (result == NULL || (property = new_entity(env, ENTITY("SlpPropertyEntity"), &cls)) == NULL) {
        return NULL;
    }
    set_object(env, property, cls, "displayNameList", "Ljava/util/ArrayList;",
            result_object(env, result, "names", "Ljava/util/ArrayList;"));
    if ((wrapper = new_entity(env, ENTITY("SlpPropertyWrapperEntity"), &wrapper_cls)) == NULL) {
        return NULL;
    }
    set_object(env, wrapper, wrapper_cls, "slpPropertyEntity", "L" ENTITY("SlpPropertyEntity") ";", property);
    return wrapper;
}

static jobject valid_info_entity(JNIEnv *env, jobject result) {
    jclass cls;
    jobject entity;
    if (result == NULL || (entity = new_entity(env, ENTITY("ValidInfoWrapperEntity"), &cls)) == NULL) {
        return NULL;
    }
    set_int(env, entity, cls, "maxNum", result_int(env, result, "maxNum"));
    set_object(env, entity, cls, "validInfoList", "Ljava/util/ArrayList;",
            result_object(env, result, "valid", "Ljava/util/ArrayList;"));
    set_int(env, entity, cls, "errorCode", result_int(env, result, "code"));
    return entity;
}

static jobject device_entity(JNIEnv *env) {
    jclass cls;
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return new_entity(env, ENTITY("SlpDeviceWrapperEntity"), &cls);
}

/* One function per native method of com.jaltatia.slpservicejni.RouterApi.RouterComm. */

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudCloseNative(JNIEnv *env, jobject self) {
    return call_int(env, "appCloudClose", "()I");
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudInitNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2) {
    return call_int(env, "appCloudInit", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", a0, a1, a2);
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudCallMethodNative(JNIEnv *env, jobject self, jstring a0, jint a1) {
    return call_int(env, "appCloudCallMethod", "(Ljava/lang/String;I)I", a0, a1);
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudSetStringValueNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2) {
    return call_int(env, "appCloudSetStringValue", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", a0, a1, a2);
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudGetStringValueNative(JNIEnv *env, jobject self, jstring a0, jstring a1) {
    return string_entity(env, call_object(env, "appCloudGetStringValue", "(Ljava/lang/String;Ljava/lang/String;)Lstandin/slp/Result;", a0, a1));
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudSetStringValueAtNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jint a2, jstring a3) {
    return call_int(env, "appCloudSetStringValueAt", "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;)I", a0, a1, a2, a3);
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudGetStringValueAtNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jint a2) {
    return string_entity(env, call_object(env, "appCloudGetStringValueAt", "(Ljava/lang/String;Ljava/lang/String;I)Lstandin/slp/Result;", a0, a1, a2));
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudNumInstanceForPropertyInGetNative(JNIEnv *env, jobject self, jstring a0, jstring a1) {
    return call_int(env, "appCloudNumInstanceForPropertyInGet", "(Ljava/lang/String;Ljava/lang/String;)I", a0, a1);
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudSetLongValueNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jlong a2) {
    return call_int(env, "appCloudSetLongValue", "(Ljava/lang/String;Ljava/lang/String;J)I", a0, a1, a2);
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudLongValueNative(JNIEnv *env, jobject self, jstring a0, jstring a1) {
    return long_entity(env, call_object(env, "appCloudLongValue", "(Ljava/lang/String;Ljava/lang/String;)Lstandin/slp/Result;", a0, a1));
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudSetLongValueAtNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jint a2, jlong a3) {
    return call_int(env, "appCloudSetLongValueAt", "(Ljava/lang/String;Ljava/lang/String;IJ)I", a0, a1, a2, a3);
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudGetLongValueAtNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jint a2) {
    return long_entity(env, call_object(env, "appCloudGetLongValueAt", "(Ljava/lang/String;Ljava/lang/String;I)Lstandin/slp/Result;", a0, a1, a2));
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudSetIntValueAtNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jint a2, jint a3) {
    return call_int(env, "appCloudSetIntValueAt", "(Ljava/lang/String;Ljava/lang/String;II)I", a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudSetIntValueNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jint a2) {
    return call_int(env, "appCloudSetIntValue", "(Ljava/lang/String;Ljava/lang/String;I)I", a0, a1, a2);
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudGetIntValueNative(JNIEnv *env, jobject self, jstring a0, jstring a1) {
    return int_entity(env, call_object(env, "appCloudGetIntValue", "(Ljava/lang/String;Ljava/lang/String;)Lstandin/slp/Result;", a0, a1));
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudGetIntValueAtNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jint a2) {
    return int_entity(env, call_object(env, "appCloudGetIntValueAt", "(Ljava/lang/String;Ljava/lang/String;I)Lstandin/slp/Result;", a0, a1, a2));
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudGetPropertyMaxNative(JNIEnv *env, jobject self, jstring a0, jstring a1) {
    return call_int(env, "appCloudGetPropertyMax", "(Ljava/lang/String;Ljava/lang/String;)I", a0, a1);
}

JNIEXPORT jstring JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudGetDeviceIDNative(JNIEnv *env, jobject self) {
    return (jstring) call_object(env, "appCloudGetDeviceID", "()Ljava/lang/String;");
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudGetConnectionTypeNative(JNIEnv *env, jobject self) {
    return call_int(env, "appCloudGetConnectionType", "()I");
}

JNIEXPORT void JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudSetConnectionTypeNative(JNIEnv *env, jobject self, jint a0) {
    call_void(env, "appCloudSetConnectionType", "(I)V", a0);
}

JNIEXPORT void JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudSetDeviceIDNative(JNIEnv *env, jobject self, jstring a0) {
    call_void(env, "appCloudSetDeviceID", "(Ljava/lang/String;)V", a0);
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudCheckEmailAddressNative(JNIEnv *env, jobject self, jstring a0) {
    return call_int(env, "appCloudCheckEmailAddress", "(Ljava/lang/String;)I", a0);
}

JNIEXPORT void JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudSetMethodNotificationNative(JNIEnv *env, jobject self) {
    call_void(env, "appCloudSetMethodNotification", "()V");
}

JNIEXPORT jstring JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudGetLastErrorNative(JNIEnv *env, jobject self) {
    return (jstring) call_object(env, "appCloudGetLastError", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCloudGetTokenNative(JNIEnv *env, jobject self) {
    return (jstring) call_object(env, "appCloudGetToken", "()Ljava/lang/String;");
}

JNIEXPORT void JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPSetTokenNative(JNIEnv *env, jobject self, jstring a0) {
    call_void(env, "appSLPSetToken", "(Ljava/lang/String;)V", a0);
}

JNIEXPORT jstring JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPGetTokenNative(JNIEnv *env, jobject self) {
    return (jstring) call_object(env, "appSLPGetToken", "()Ljava/lang/String;");
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPInitNative(JNIEnv *env, jobject self, jstring a0) {
    return call_int(env, "appSLPInit", "(Ljava/lang/String;)I", a0);
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPCloseNative(JNIEnv *env, jobject self) {
    return call_int(env, "appSLPClose", "()I");
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPAddInstanceNative(JNIEnv *env, jobject self, jstring a0, jint a1) {
    return call_int(env, "appSLPAddInstance", "(Ljava/lang/String;I)I", a0, a1);
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPRemoveInstanceNative(JNIEnv *env, jobject self, jint a0) {
    return call_int(env, "appSLPRemoveInstance", "(I)I", a0);
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPFindFirstAvailIndexNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jint a2) {
    return call_int(env, "appSLPFindFirstAvailIndex", "(Ljava/lang/String;Ljava/lang/String;I)I", a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPSetRouterIPNative(JNIEnv *env, jobject self, jstring a0) {
    call_void(env, "appSLPSetRouterIP", "(Ljava/lang/String;)V", a0);
}

JNIEXPORT jstring JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPGetRouterIPNative(JNIEnv *env, jobject self) {
    return (jstring) call_object(env, "appSLPGetRouterIP", "()Ljava/lang/String;");
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPCallMethodNative(JNIEnv *env, jobject self, jstring a0, jint a1) {
    return call_int(env, "appSLPCallMethod", "(Ljava/lang/String;I)I", a0, a1);
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPSetStringValueNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jstring a3) {
    return call_int(env, "appSLPSetStringValue", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", a0, a1, a2, a3);
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPGetStringValueNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2) {
    return string_entity(env, call_object(env, "appSLPGetStringValue", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lstandin/slp/Result;", a0, a1, a2));
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPSetStringValueAtNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jint a3, jint a4, jstring a5) {
    return call_int(env, "appSLPSetStringValueAt", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IILjava/lang/String;)I", a0, a1, a2, a3, a4, a5);
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPGetStringValueAtNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jint a3, jint a4) {
    return string_entity(env, call_object(env, "appSLPGetStringValueAt", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;II)Lstandin/slp/Result;", a0, a1, a2, a3, a4));
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPGetInstanceIPNative(JNIEnv *env, jobject self, jint a0) {
    return string_entity(env, call_object(env, "appSLPGetInstanceIP", "(I)Lstandin/slp/Result;", a0));
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPSetInstanceIPNative(JNIEnv *env, jobject self, jint a0, jstring a1) {
    return call_int(env, "appSLPSetInstanceIP", "(ILjava/lang/String;)I", a0, a1);
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPGetInstanceIndexNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jint a2, jint a3) {
    return call_int(env, "appSLPGetInstanceIndex", "(Ljava/lang/String;Ljava/lang/String;II)I", a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPNumInstanceForPropertyInGetNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jint a3) {
    return call_int(env, "appSLPNumInstanceForPropertyInGet", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)I", a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPNumInstanceForPropertyInSetNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jint a3) {
    return call_int(env, "appSLPNumInstanceForPropertyInSet", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)I", a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPSetLongValueNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jlong a3) {
    return call_int(env, "appSLPSetLongValue", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;J)I", a0, a1, a2, a3);
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPGetLongValueNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2) {
    return long_entity(env, call_object(env, "appSLPGetLongValue", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lstandin/slp/Result;", a0, a1, a2));
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPSetLongValueAtNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jint a3, jint a4, jlong a5) {
    return call_int(env, "appSLPSetLongValueAt", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IIJ)I", a0, a1, a2, a3, a4, a5);
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPGetLongValueAtNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jint a3, jint a4) {
    return long_entity(env, call_object(env, "appSLPGetLongValueAt", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;II)Lstandin/slp/Result;", a0, a1, a2, a3, a4));
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPSetIntValueNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jint a3) {
    return call_int(env, "appSLPSetIntValue", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)I", a0, a1, a2, a3);
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPGetIntValueNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2) {
    return int_entity(env, call_object(env, "appSLPGetIntValue", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lstandin/slp/Result;", a0, a1, a2));
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPSetIntValueAtNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jint a3, jint a4, jint a5) {
    return call_int(env, "appSLPSetIntValueAt", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;III)I", a0, a1, a2, a3, a4, a5);
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPGetIntValueAtNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jint a3, jint a4) {
    return int_entity(env, call_object(env, "appSLPGetIntValueAt", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;II)Lstandin/slp/Result;", a0, a1, a2, a3, a4));
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPSetCurInstanceNative(JNIEnv *env, jobject self, jint a0) {
    return call_int(env, "appSLPSetCurInstance", "(I)I", a0);
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPGetCurInstanceNative(JNIEnv *env, jobject self) {
    return call_int(env, "appSLPGetCurInstance", "()I");
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPGetPropertyNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2) {
    return property_entity(env, call_object(env, "appSLPGetProperty", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lstandin/slp/Result;", a0, a1, a2));
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPDiscoverDeviceNative(JNIEnv *env, jobject self, jint a0) {
    call_int(env, "appSLPDiscoverDevice", "(I)I", a0);
    return device_entity(env);
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPGetValueDisplayNameIndexNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jstring a3) {
    return call_int(env, "appSLPGetValueDisplayNameIndex", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", a0, a1, a2, a3);
}

JNIEXPORT jstring JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPGetLastErrorNative(JNIEnv *env, jobject self) {
    return (jstring) call_object(env, "appSLPGetLastError", "()Ljava/lang/String;");
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPCheckIfInSameSubnetNative(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jint a3) {
    return call_int(env, "appSLPCheckIfInSameSubnet", "(IIII)I", a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPCheckIfBroadcastOrSubnetIPNative(JNIEnv *env, jobject self, jint a0, jint a1) {
    return call_int(env, "appSLPCheckIfBroadcastOrSubnetIP", "(II)I", a0, a1);
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPCheckEmailAddressNative(JNIEnv *env, jobject self, jstring a0) {
    return call_int(env, "appSLPCheckEmailAddress", "(Ljava/lang/String;)I", a0);
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPGetMessageFromErrorCodeNative(JNIEnv *env, jobject self, jint a0) {
    return int_entity(env, call_object(env, "appSLPGetMessageFromErrorCode", "(I)Lstandin/slp/Result;", a0));
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPGetValidInfoNative(JNIEnv *env, jobject self, jstring a0, jstring a1, jint a2) {
    return valid_info_entity(env, call_object(env, "appSLPGetValidInfo", "(Ljava/lang/String;Ljava/lang/String;I)Lstandin/slp/Result;", a0, a1, a2));
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCallPassThroughNative(JNIEnv *env, jobject self, jstring a0, jint a1, jint a2) {
    return string_entity(env, call_object(env, "appCallPassThrough", "(Ljava/lang/String;II)Lstandin/slp/Result;", a0, a1, a2));
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appCallSLPMethodNative(JNIEnv *env, jobject self, jstring a0, jint a1) {
    return call_int(env, "appCallSLPMethod", "(Ljava/lang/String;I)I", a0, a1);
}

JNIEXPORT void JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSetTokenNative(JNIEnv *env, jobject self, jstring a0) {
    call_void(env, "appSetToken", "(Ljava/lang/String;)V", a0);
}

JNIEXPORT jstring JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appGetTokenNative(JNIEnv *env, jobject self) {
    return (jstring) call_object(env, "appGetToken", "()Ljava/lang/String;");
}

JNIEXPORT jint JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPHasEptManageNative(JNIEnv *env, jobject self) {
    return call_int(env, "appSLPHasEptManage", "()I");
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appGetMessageFromErrorCodeNative(JNIEnv *env, jobject self, jint a0) {
    return string_entity(env, call_object(env, "appGetMessageFromErrorCode", "(I)Lstandin/slp/Result;", a0));
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPValidateMACAddressNative(JNIEnv *env, jobject self, jstring a0) {
    return long_entity(env, call_object(env, "appSLPValidateMACAddress", "(Ljava/lang/String;)Lstandin/slp/Result;", a0));
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPValidateIPAddressNative(JNIEnv *env, jobject self, jstring a0) {
    return int_entity(env, call_object(env, "appSLPValidateIPAddress", "(Ljava/lang/String;)Lstandin/slp/Result;", a0));
}

JNIEXPORT jobject JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPConvertStringToIntNative(JNIEnv *env, jobject self, jstring a0) {
    return int_entity(env, call_object(env, "appSLPConvertStringToInt", "(Ljava/lang/String;)Lstandin/slp/Result;", a0));
}

JNIEXPORT jstring JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPConvertToIPAddressStringNative(JNIEnv *env, jobject self, jint a0) {
    return (jstring) call_object(env, "appSLPConvertToIPAddressString", "(I)Ljava/lang/String;", a0);
}

JNIEXPORT jstring JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appSLPConvertToMACAddressStringNative(JNIEnv *env, jobject self, jlong a0) {
    return (jstring) call_object(env, "appSLPConvertToMACAddressString", "(J)Ljava/lang/String;", a0);
}

JNIEXPORT jstring JNICALL Java_com_jaltatia_slpservicejni_RouterApi_RouterComm_appGetLastErrorMessageNative(JNIEnv *env, jobject self) {
    return (jstring) call_object(env, "appGetLastErrorMessage", "()Ljava/lang/String;");
}
