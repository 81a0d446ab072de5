/* Declarations shared by the files of the stand-in for the native engine library SketchUpNative
 * (see sketchup_native.c). */
#ifndef SKETCHUP_NATIVE_H
#define SKETCHUP_NATIVE_H

#include <jni.h>
#include <stdint.h>

#define JNI_FN(cls, name) Java_com_welvavex_buildings_sketchup_jni_##cls##_##name
#define PTR(handle) ((void *) (intptr_t) (handle))
#define HANDLE(ptr) ((jlong) (intptr_t) (ptr))

#define NUM_LAYERS 2
#define NUM_SCENES 2

struct layer {
    const char *name;
    jint argb;
    jboolean visible;
};

struct model;

struct selection {
    struct model *model;
    int selected;               /* one group on the "Walls" layer, or nothing */
};

struct model {
    jweak self;                 /* the Java Model, told of selection changes */
    struct layer layers[NUM_LAYERS];
    int current_layer;
    const char *scenes[NUM_SCENES];
    struct selection selection;
};

/* ClientInfo.SetClientInfo */
extern int display_width, display_height;

/* AppService.SetDecimalSeparator */
extern char decimal_separator;

/* Sends a label and a value to the latest StatusBar (the measurements field). */
void report_vcb(JNIEnv *env, const char *label, const char *value);

/* Changes the selection of a model and tells its Java Model when it changed. */
void set_selection(JNIEnv *env, struct model *m, int selected);

#endif
