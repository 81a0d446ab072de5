/* Stand-in for the native engine library SketchUpNative (the renderer and model engine, which is
 * not rebuilt here). Built by gcc during the Maven build into target/native/libSketchUpNative.so
 * and loaded by jni/SkoreLock's System.loadLibrary through java.library.path. It keeps plain state
 * so that the Java side runs; it draws nothing and reads no model file format. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define JNI_FN(cls, name) Java_com_welvavex_buildings_sketchup_jni_##cls##_##name

/* ---- SkoreLock ---- */
JNIEXPORT void JNICALL JNI_FN(SkoreLock, InitializeSLAPI)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
}

/* ---- StatusBar ---- */
JNIEXPORT void JNICALL JNI_FN(StatusBar, nativeClassInit)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
}

JNIEXPORT jlong JNICALL JNI_FN(StatusBar, CreateNative)(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    return (jlong) (intptr_t) calloc(1, 1);
}

JNIEXPORT void JNICALL JNI_FN(StatusBar, ReleaseNative)(JNIEnv *env, jobject self, jlong ptr) {
    (void) env; (void) self;
    free((void *) (intptr_t) ptr);
}
