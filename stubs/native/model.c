/* Stand-in for the engine's model (jni/Model), its layers (jni/Layer) and its selection set
 * (jni/SelectionSet). A model opens from any file that can be opened, without reading it, and
 * always has the layers "Layer0" and "Walls" and the scenes "Scene 1" and "Scene 2". */
#include <stdio.h>
#include <stdlib.h>
#include "sketchup_native.h"

#define SELECTED_LAYER 1

/* One per Java Layer, which releases it. */
struct layer_ref {
    struct model *model;
    int index;
};

static jobject new_layer(JNIEnv *env, struct model *m, int index) {
    jclass cls = (*env)->FindClass(env, "com/welvavex/buildings/sketchup/jni/Layer");
    struct layer_ref *ref = calloc(1, sizeof *ref);

    ref->model = m;
    ref->index = index;
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"),
        HANDLE(ref));
}

void set_selection(JNIEnv *env, struct model *m, int selected) {
    jobject self;

    if (m->selection.selected == selected) {
        return;
    }
    m->selection.selected = selected;
    self = (*env)->NewLocalRef(env, m->self);
    if (self != NULL) {
        (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env,
            (*env)->GetObjectClass(env, self), "onSelectionChanged", "()V"));
        (*env)->DeleteLocalRef(env, self);
    }
}

/* ---- Model ---- */
JNIEXPORT jlong JNICALL JNI_FN(Model, CreateNative)(JNIEnv *env, jobject self, jstring path) {
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(file, "rb");
    struct model *m;

    (*env)->ReleaseStringUTFChars(env, path, file);
    if (f == NULL) {
        return 0;
    }
    fclose(f);
    m = calloc(1, sizeof *m);
    m->self = (*env)->NewWeakGlobalRef(env, self);
    m->layers[0] = (struct layer) { "Layer0", (jint) 0xFFFFFFFF, JNI_TRUE };
    m->layers[1] = (struct layer) { "Walls", (jint) 0xFFB05A2E, JNI_TRUE };
    m->scenes[0] = "Scene 1";
    m->scenes[1] = "Scene 2";
    m->selection.model = m;
    return HANDLE(m);
}

JNIEXPORT void JNICALL JNI_FN(Model, ReleaseNative)(JNIEnv *env, jobject self, jlong ptr) {
    struct model *m = PTR(ptr);
    (*env)->DeleteWeakGlobalRef(env, m->self);
    free(m);
}

JNIEXPORT jlong JNICALL JNI_FN(Model, GetSelectionSet)(JNIEnv *env, jobject self, jlong ptr) {
    struct model *m = PTR(ptr);
    return m ? HANDLE(&m->selection) : 0;
}

JNIEXPORT jint JNICALL JNI_FN(Model, GetNumberOfLayers)(JNIEnv *env, jobject self, jlong ptr) {
    return ptr ? NUM_LAYERS : 0;
}

JNIEXPORT jobject JNICALL JNI_FN(Model, GetNthLayer)(JNIEnv *env, jobject self, jlong ptr,
        jint i) {
    return new_layer(env, PTR(ptr), i);
}

JNIEXPORT jboolean JNICALL JNI_FN(Model, IsCurrentLayer)(JNIEnv *env, jobject self, jlong ptr,
        jlong layer) {
    return ((struct layer_ref *) PTR(layer))->index == ((struct model *) PTR(ptr))->current_layer;
}

JNIEXPORT void JNICALL JNI_FN(Model, SetCurrentLayer)(JNIEnv *env, jobject self, jlong ptr,
        jlong layer) {
    ((struct model *) PTR(ptr))->current_layer = ((struct layer_ref *) PTR(layer))->index;
}

JNIEXPORT jobject JNICALL JNI_FN(Model, FindVisibleLayer)(JNIEnv *env, jobject self, jlong ptr) {
    struct model *m = PTR(ptr);
    int i;

    for (i = 0; i < NUM_LAYERS; i++) {
        if (i != m->current_layer && m->layers[i].visible) {
            return new_layer(env, m, i);
        }
    }
    return NULL;
}

/* ---- Layer ---- */
static struct layer *layer_of(jlong ptr) {
    struct layer_ref *ref = PTR(ptr);
    return &ref->model->layers[ref->index];
}

JNIEXPORT void JNICALL JNI_FN(Layer, ReleaseNative)(JNIEnv *env, jobject self, jlong ptr) {
    free(PTR(ptr));
}

JNIEXPORT jboolean JNICALL JNI_FN(Layer, IsDefaultLayer)(JNIEnv *env, jobject self, jlong ptr) {
    return ((struct layer_ref *) PTR(ptr))->index == 0;
}

JNIEXPORT jint JNICALL JNI_FN(Layer, GetARGBColor)(JNIEnv *env, jobject self, jlong ptr) {
    return layer_of(ptr)->argb;
}

JNIEXPORT jboolean JNICALL JNI_FN(Layer, GetVisibility)(JNIEnv *env, jobject self, jlong ptr) {
    return layer_of(ptr)->visible;
}

JNIEXPORT void JNICALL JNI_FN(Layer, SetVisibility)(JNIEnv *env, jobject self, jlong ptr,
        jboolean visible) {
    layer_of(ptr)->visible = visible;
}

JNIEXPORT jstring JNICALL JNI_FN(Layer, GetDisplayName)(JNIEnv *env, jobject self, jlong ptr) {
    return (*env)->NewStringUTF(env, layer_of(ptr)->name);
}

/* ---- SelectionSet: either nothing or one group named "Wall" on the "Walls" layer ---- */
static struct selection *selection_of(jlong ptr) {
    return PTR(ptr);
}

JNIEXPORT void JNICALL JNI_FN(SelectionSet, Clear)(JNIEnv *env, jobject self, jlong ptr) {
    set_selection(env, selection_of(ptr)->model, 0);
}

JNIEXPORT void JNICALL JNI_FN(SelectionSet, SetNeedsUpdate)(JNIEnv *env, jobject self,
        jlong ptr) {
}

JNIEXPORT jboolean JNICALL JNI_FN(SelectionSet, HasSelection)(JNIEnv *env, jobject self,
        jlong ptr) {
    return selection_of(ptr)->selected ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL JNI_FN(SelectionSet, GetTitle)(JNIEnv *env, jobject self, jlong ptr) {
    return (*env)->NewStringUTF(env, selection_of(ptr)->selected ? "Group" : "");
}

/* Records: Layer (0) and Name (10) */
JNIEXPORT jint JNICALL JNI_FN(SelectionSet, GetNumberOfInfoRecords)(JNIEnv *env, jobject self,
        jlong ptr) {
    return selection_of(ptr)->selected ? 2 : 0;
}

JNIEXPORT jint JNICALL JNI_FN(SelectionSet, GetNthInfoRecordType)(JNIEnv *env, jobject self,
        jlong ptr, jint i) {
    return i == 0 ? 0 : 10;
}

JNIEXPORT jstring JNICALL JNI_FN(SelectionSet, GetNthInfoRecordValue)(JNIEnv *env,
        jobject self, jlong ptr, jint i) {
    struct model *m = selection_of(ptr)->model;
    return (*env)->NewStringUTF(env, i == 0 ? m->layers[SELECTED_LAYER].name : "Wall");
}

JNIEXPORT jint JNICALL JNI_FN(SelectionSet, GetNumberOfLayers)(JNIEnv *env, jobject self,
        jlong ptr) {
    return selection_of(ptr)->selected ? 1 : 0;
}

JNIEXPORT jobject JNICALL JNI_FN(SelectionSet, GetNthLayer)(JNIEnv *env, jobject self,
        jlong ptr, jint i) {
    struct selection *s = selection_of(ptr);
    return s->selected && i == 0 ? new_layer(env, s->model, SELECTED_LAYER) : NULL;
}
