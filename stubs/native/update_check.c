/* Stand-in for the engine's application-update check (appupdate/ApplicationUpdateCheckTask). It
 * reads the update page through the JVM's java.net.URL: plain text, one key=value a line, with
 * the keys version, min_api and download_url. */
#include <stdlib.h>
#include <string.h>
#include "sketchup_native.h"

#define UPDATE_FN(name) \
    Java_com_welvavex_buildings_sketchup_appupdate_ApplicationUpdateCheckTask_##name

struct update_check {
    char *version, *min_api, *download_url;
    const char *error;
};

/* The page as a C string, or NULL when it could not be read. */
static char *fetch(JNIEnv *env, jstring url) {
    jclass url_class = (*env)->FindClass(env, "java/net/URL");
    jobject in = NULL;
    jclass in_class;
    jbyteArray buffer;
    jint n;
    size_t length = 0;
    char *page = NULL;

    jobject u = (*env)->NewObject(env, url_class, (*env)->GetMethodID(env, url_class, "<init>",
        "(Ljava/lang/String;)V"), url);
    if (!(*env)->ExceptionCheck(env)) {
        in = (*env)->CallObjectMethod(env, u, (*env)->GetMethodID(env, url_class, "openStream",
            "()Ljava/io/InputStream;"));
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    in_class = (*env)->GetObjectClass(env, in);
    buffer = (*env)->NewByteArray(env, 4096);
    page = malloc(1);
    while ((n = (*env)->CallIntMethod(env, in, (*env)->GetMethodID(env, in_class, "read",
            "([B)I"), buffer)) > 0) {
        page = realloc(page, length + n + 1);
        (*env)->GetByteArrayRegion(env, buffer, 0, n, (jbyte *) page + length);
        length += n;
    }
    page[length] = '\0';
    if (!(*env)->ExceptionCheck(env)) {
        (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, in_class, "close", "()V"));
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        free(page);
        return NULL;
    }
    return page;
}

JNIEXPORT jlong JNICALL UPDATE_FN(CreateNative)(JNIEnv *env, jobject self) {
    return HANDLE(calloc(1, sizeof(struct update_check)));
}

JNIEXPORT void JNICALL UPDATE_FN(ReleaseNative)(JNIEnv *env, jobject self, jlong ptr) {
    struct update_check *c = PTR(ptr);

    if (c != NULL) {
        free(c->version);
        free(c->min_api);
        free(c->download_url);
        free(c);
    }
}

JNIEXPORT jboolean JNICALL UPDATE_FN(CheckForUpdate)(JNIEnv *env, jobject self, jlong ptr,
        jstring url) {
    struct update_check *c = PTR(ptr);
    char *page = fetch(env, url), *line, *rest, *value;

    if (page == NULL) {
        c->error = "The update page could not be read";
        return JNI_FALSE;
    }
    for (line = strtok_r(page, "\n", &rest); line != NULL; line = strtok_r(NULL, "\n", &rest)) {
        line[strcspn(line, "\r")] = '\0';
        if ((value = strchr(line, '=')) == NULL) {
            continue;
        }
        *value++ = '\0';
        if (strcmp(line, "version") == 0) {
            c->version = strdup(value);
        } else if (strcmp(line, "min_api") == 0) {
            c->min_api = strdup(value);
        } else if (strcmp(line, "download_url") == 0) {
            c->download_url = strdup(value);
        }
    }
    free(page);
    if (c->version == NULL || c->min_api == NULL || c->download_url == NULL) {
        c->error = "The update page lacks version, min_api or download_url";
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

static jstring string_or_empty(JNIEnv *env, const char *s) {
    return (*env)->NewStringUTF(env, s ? s : "");
}

JNIEXPORT jstring JNICALL UPDATE_FN(GetLatestVersion)(JNIEnv *env, jobject self, jlong ptr) {
    return string_or_empty(env, ((struct update_check *) PTR(ptr))->version);
}

JNIEXPORT jstring JNICALL UPDATE_FN(GetLatestMinAPI)(JNIEnv *env, jobject self, jlong ptr) {
    return string_or_empty(env, ((struct update_check *) PTR(ptr))->min_api);
}

JNIEXPORT jstring JNICALL UPDATE_FN(GetLatestDownloadUrl)(JNIEnv *env, jobject self,
        jlong ptr) {
    return string_or_empty(env, ((struct update_check *) PTR(ptr))->download_url);
}

JNIEXPORT jstring JNICALL UPDATE_FN(GetCheckError)(JNIEnv *env, jobject self, jlong ptr) {
    return string_or_empty(env, ((struct update_check *) PTR(ptr))->error);
}
