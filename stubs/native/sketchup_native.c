/* Stand-in for the native engine library SketchUpNative (the renderer and model engine, which is
 * not rebuilt here). Built by gcc during the Maven build into target/native/libSketchUpNative.so
 * and loaded by jni/SkoreLock's System.loadLibrary through java.library.path. It keeps plain state
 * so that the Java side runs; it draws nothing and reads no model file format.
 * This file: the app-level services (SkoreLock, ClientInfo, AppService, Analytics, Preferences,
 * SUNetworking, ImageRep, EntitlementsManager, StatusBar). The model is in model.c, the view and
 * its timers in model_view.c, the update check in update_check.c. */
#include <stdlib.h>
#include "sketchup_native.h"

char decimal_separator = '.';
int display_width, display_height;

/* ---- SkoreLock ---- */
JNIEXPORT void JNICALL JNI_FN(SkoreLock, InitializeSLAPI)(JNIEnv *env, jclass cls) {
}

/* ---- ClientInfo keeps the display's size; AppService, Preferences, SUNetworking nothing ---- */
JNIEXPORT void JNICALL JNI_FN(ClientInfo, SetDisplayPixelsPerInch)(JNIEnv *env, jclass cls,
        jint dpi) {
}

JNIEXPORT void JNICALL JNI_FN(ClientInfo, SetClientInfo)(JNIEnv *env, jclass cls, jstring app,
        jstring appVersion, jstring productNo, jstring language, jstring clientType, jstring os,
        jstring osVersion, jstring locale, jstring deviceId, jstring manufacturer, jstring model,
        jstring androidVersion, jint width, jint height, jint displayPixelsPerInch) {
    display_width = width;
    display_height = height;
}

JNIEXPORT void JNICALL JNI_FN(AppService, SetupLocalization)(JNIEnv *env, jclass cls,
        jstring path) {
}

JNIEXPORT void JNICALL JNI_FN(AppService, SetDecimalSeparator)(JNIEnv *env, jclass cls,
        jchar separator) {
    decimal_separator = separator < 0x80 ? (char) separator : '.';
}

JNIEXPORT void JNICALL JNI_FN(Preferences, SetupPreferencesPaths)(JNIEnv *env, jclass cls,
        jstring path) {
}

JNIEXPORT void JNICALL JNI_FN(SUNetworking, Init)(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL JNI_FN(SUNetworking, Uninit)(JNIEnv *env, jclass cls) {
}

/* ---- Analytics: events are dropped ---- */
#define ANALYTICS_EVENT(name) \
    JNIEXPORT void JNICALL JNI_FN(Analytics, name)(JNIEnv *env, jclass cls) {}
ANALYTICS_EVENT(Terminate)
ANALYTICS_EVENT(LogLoggedIn)
ANALYTICS_EVENT(LogClosedModel)
ANALYTICS_EVENT(LogStartedARSession)
ANALYTICS_EVENT(LogEndedARSession)
ANALYTICS_EVENT(ApplicationDidEnterForeground)
ANALYTICS_EVENT(ApplicationDidEnterBackground)

JNIEXPORT void JNICALL JNI_FN(Analytics, Initialize)(JNIEnv *env, jclass cls, jstring baseURL) {
}

JNIEXPORT void JNICALL JNI_FN(Analytics, LogLoggedOut)(JNIEnv *env, jclass cls,
        jstring contentId) {
}

JNIEXPORT void JNICALL JNI_FN(Analytics, LogOpenModel)(JNIEnv *env, jclass cls,
        jstring contentId, jint type, jstring referrer) {
}

/* ---- ImageRep: the stand-in has no images ---- */
JNIEXPORT void JNICALL JNI_FN(ImageRep, ReleaseNative)(JNIEnv *env, jobject self, jlong ptr) {
    free(PTR(ptr));
}

JNIEXPORT jboolean JNICALL JNI_FN(ImageRep, SaveToFile)(JNIEnv *env, jobject self, jlong ptr,
        jstring path) {
    return JNI_FALSE;
}

/* ---- EntitlementsManager: the heartbeat always answers a free, unpaid user ---- */
struct entitlements {
    jint failure;
};

JNIEXPORT jlong JNICALL JNI_FN(EntitlementsManager, CreateNative)(JNIEnv *env, jobject self,
        jstring url, jstring deviceId) {
    return HANDLE(calloc(1, sizeof(struct entitlements)));
}

JNIEXPORT void JNICALL JNI_FN(EntitlementsManager, ReleaseNative)(JNIEnv *env, jobject self,
        jlong ptr) {
    free(PTR(ptr));
}

JNIEXPORT jint JNICALL JNI_FN(EntitlementsManager, GetFailureReason)(JNIEnv *env, jobject self,
        jlong ptr) {
    return ((struct entitlements *) PTR(ptr))->failure;
}

JNIEXPORT void JNICALL JNI_FN(EntitlementsManager, InitHeartBeat)(JNIEnv *env, jobject self,
        jstring authToken, jstring userUUID, jlong ptr, jobject listener) {
    jclass client = (*env)->FindClass(env, "com/welvavex/buildings/sketchup/jni/EntitlementsClient");
    jclass manager = (*env)->GetObjectClass(env, self);

    (*env)->CallStaticVoidMethod(env, client, (*env)->GetStaticMethodID(env, client,
        "AuthorizationChanged", "(ZLjava/lang/String;)V"), JNI_TRUE,
        (*env)->NewStringUTF(env, "FEA-SKP-MV-FREE"));
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    (*env)->CallStaticVoidMethod(env, manager, (*env)->GetStaticMethodID(env, manager,
        "initCallback", "(Lcom/welvavex/buildings/sketchup/jni/EntitlementsManager$InitListener;)V"),
        listener);
}

JNIEXPORT void JNICALL JNI_FN(EntitlementsManager, FastHeartbeat)(JNIEnv *env, jobject self,
        jlong ptr, jlong durationSeconds) {
}

JNIEXPORT void JNICALL JNI_FN(EntitlementsManager, UninitHeartBeat)(JNIEnv *env, jobject self,
        jlong ptr) {
}

/* ---- StatusBar: the latest one made gets the measurements field ---- */
struct status_bar {
    jweak self;
};

static struct status_bar *current_bar;
static jmethodID on_update_label, on_update_value;

JNIEXPORT void JNICALL JNI_FN(StatusBar, nativeClassInit)(JNIEnv *env, jclass cls) {
    on_update_label = (*env)->GetMethodID(env, cls, "onUpdateVCBLabel", "(Ljava/lang/String;)V");
    on_update_value = (*env)->GetMethodID(env, cls, "onUpdateVCBValue", "(Ljava/lang/String;)V");
}

JNIEXPORT jlong JNICALL JNI_FN(StatusBar, CreateNative)(JNIEnv *env, jobject self) {
    struct status_bar *bar = calloc(1, sizeof *bar);
    bar->self = (*env)->NewWeakGlobalRef(env, self);
    current_bar = bar;
    return HANDLE(bar);
}

JNIEXPORT void JNICALL JNI_FN(StatusBar, ReleaseNative)(JNIEnv *env, jobject self, jlong ptr) {
    struct status_bar *bar = PTR(ptr);
    if (bar == current_bar) {
        current_bar = NULL;
    }
    (*env)->DeleteWeakGlobalRef(env, bar->self);
    free(bar);
}

void report_vcb(JNIEnv *env, const char *label, const char *value) {
    jobject bar = current_bar ? (*env)->NewLocalRef(env, current_bar->self) : NULL;
    if (bar == NULL) {
        return;
    }
    (*env)->CallVoidMethod(env, bar, on_update_label, (*env)->NewStringUTF(env, label));
    if (!(*env)->ExceptionCheck(env)) {
        (*env)->CallVoidMethod(env, bar, on_update_value, (*env)->NewStringUTF(env, value));
    }
    (*env)->DeleteLocalRef(env, bar);
}
