/* Stand-in for the engine's view of the loaded model (jni/ModelView) and its timers
 * (common/NativeTimerCB). It keeps the tool, camera, unit, scene and style settings, counts the
 * tape measure's points and measures between them in screen pixels taken as inches, picks the
 * selectable group in the middle half of the frame, and plays the scenes one a second through
 * JNICommunicator's timers. It draws nothing, so its context is valid without a surface and its
 * frame is the display's size until a frame size is set. */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "sketchup_native.h"

#define TOOL_LOOK_AROUND 3
#define TOOL_SELECT 5
#define TOOL_MOVE 6
#define TOOL_MEASURE 7
#define MOUSE_LBUTTON_DOWN 0
#define MOUSE_MOVE 9
#define SCENE_DELAY_MS 1000
#define COMMUNICATOR "com/welvavex/buildings/sketchup/common/JNICommunicator"

struct model_view {
    struct model *model;
    int width, height;
    int tool;
    int format, unit, precision;
    jboolean perspective;
    double fov;
    jboolean views[8];          /* by ViewType ordinal */
    jboolean edges[7];          /* by EdgeStyle ordinal */
    int edge_values[7];
    int style;
    jboolean xray, transparent;
    int scene;                  /* -1: a standard view */
    jboolean playing, loop;
    jlong timer;
    int points;
    float x1, y1, x2, y2;
    double eye_height;          /* inches */
};

static const double per_inch[] = { 1.0, 1.0 / 12.0, 25.4, 2.54, 0.0254 };
static const char *const unit_symbols[] = { "\"", "'", "mm", "cm", "m" };

static void format_length(struct model_view *v, double inches, char *out, size_t size) {
    char *point;

    snprintf(out, size, "%.*f%s", v->precision, inches * per_inch[v->unit],
        unit_symbols[v->unit]);
    if ((point = strchr(out, '.')) != NULL) {
        *point = decimal_separator;
    }
}

static jclass communicator(JNIEnv *env) {
    return (*env)->FindClass(env, COMMUNICATOR);
}

static void request_point_bitmap(JNIEnv *env) {
    jclass c = communicator(env);
    (*env)->DeleteLocalRef(env, (*env)->CallStaticObjectMethod(env, c,
        (*env)->GetStaticMethodID(env, c, "createBitmap",
            "(Ljava/lang/String;)Landroid/graphics/Bitmap;"),
        (*env)->NewStringUTF(env, "inf_onpoint_128")));
}

static void request_text_bitmap(JNIEnv *env, const char *text) {
    jclass c = communicator(env);
    jbyteArray utf8 = (*env)->NewByteArray(env, strlen(text));

    (*env)->SetByteArrayRegion(env, utf8, 0, strlen(text), (const jbyte *) text);
    (*env)->DeleteLocalRef(env, (*env)->CallStaticObjectMethod(env, c,
        (*env)->GetStaticMethodID(env, c, "createBitmap",
            "([BIZZILjava/lang/String;)Landroid/graphics/Bitmap;"),
        utf8, 0, JNI_FALSE, JNI_FALSE, 0, (*env)->NewStringUTF(env, "")));
}

/* Puts the measure tool's length or the look around tool's eye height in the measurements
 * field. */
static void report_tool(JNIEnv *env, struct model_view *v) {
    char value[64] = "";

    if (v->tool == TOOL_MEASURE) {
        if (v->points == 2) {
            format_length(v, hypot(v->x2 - v->x1, v->y2 - v->y1), value, sizeof value);
            request_text_bitmap(env, value);
        }
        report_vcb(env, "Length", value);
    } else if (v->tool == TOOL_LOOK_AROUND) {
        format_length(v, v->eye_height, value, sizeof value);
        report_vcb(env, "Eye Height", value);
    }
}

static void start_timer(JNIEnv *env, struct model_view *v) {
    jclass c = communicator(env);
    v->timer = (*env)->CallStaticLongMethod(env, c,
        (*env)->GetStaticMethodID(env, c, "startOSTimer", "(JJ)J"), HANDLE(v),
        (jlong) SCENE_DELAY_MS);
}

static void stop_timer(JNIEnv *env, struct model_view *v) {
    jclass c;

    if (v->timer != 0) {
        c = communicator(env);
        (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "stopOSTimer",
            "(J)V"), v->timer);
        v->timer = 0;
    }
}

static void stop_animation(JNIEnv *env, struct model_view *v) {
    stop_timer(env, v);
    v->playing = JNI_FALSE;
}

/* Called by NativeTimerCB on the main thread: shows the next scene. */
JNIEXPORT void JNICALL Java_com_welvavex_buildings_sketchup_common_NativeTimerCB_onTimerCB(
        JNIEnv *env, jobject self, jlong ptr) {
    struct model_view *v = PTR(ptr);
    jclass c;

    stop_timer(env, v);
    v->scene = (v->scene + 1) % NUM_SCENES;
    if (v->scene < NUM_SCENES - 1 || v->loop) {
        start_timer(env, v);
    } else {
        v->playing = JNI_FALSE;
    }
    c = communicator(env);
    (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "requestRender",
        "()V"));
}

#define VIEW(ptr) ((struct model_view *) PTR(ptr))

JNIEXPORT jlong JNICALL JNI_FN(ModelView, CreateNative)(JNIEnv *env, jobject self) {
    struct model_view *v = calloc(1, sizeof *v);

    v->width = display_width;
    v->height = display_height;
    v->perspective = JNI_TRUE;
    v->fov = 35.0;
    v->views[2] = v->views[3] = v->views[4] = v->views[7] = JNI_TRUE;
    v->edges[0] = v->edges[2] = JNI_TRUE;
    v->edge_values[2] = 3;
    v->edge_values[3] = 4;
    v->edge_values[4] = 3;
    v->edge_values[5] = 6;
    v->style = 3;
    v->scene = -1;
    v->eye_height = 66.0;
    return HANDLE(v);
}

JNIEXPORT void JNICALL JNI_FN(ModelView, ReleaseNative)(JNIEnv *env, jobject self, jlong ptr) {
    stop_timer(env, VIEW(ptr));
    free(VIEW(ptr));
}

JNIEXPORT void JNICALL JNI_FN(ModelView, OnSurfaceCreated)(JNIEnv *env, jobject self,
        jlong ptr) {
}

JNIEXPORT void JNICALL JNI_FN(ModelView, RefreshFrame)(JNIEnv *env, jobject self, jlong ptr) {
}

JNIEXPORT void JNICALL JNI_FN(ModelView, SetFrameSize)(JNIEnv *env, jobject self, jlong ptr,
        jint width, jint height) {
    VIEW(ptr)->width = width;
    VIEW(ptr)->height = height;
}

JNIEXPORT jboolean JNICALL JNI_FN(ModelView, IsContextValid)(JNIEnv *env, jobject self,
        jlong ptr) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_FN(ModelView, IsValid)(JNIEnv *env, jobject self, jlong ptr) {
    return VIEW(ptr)->model != NULL;
}

JNIEXPORT jboolean JNICALL JNI_FN(ModelView, OnModelLoaded)(JNIEnv *env, jobject self,
        jlong ptr, jlong model) {
    struct model_view *v = VIEW(ptr);

    if (model == 0) {
        return JNI_FALSE;
    }
    stop_animation(env, v);
    v->model = PTR(model);
    v->scene = -1;
    v->points = 0;
    return JNI_TRUE;
}

/* ---- tools ---- */
JNIEXPORT jint JNICALL JNI_FN(ModelView, GetToolMode)(JNIEnv *env, jobject self, jlong ptr) {
    return VIEW(ptr)->tool;
}

JNIEXPORT void JNICALL JNI_FN(ModelView, SetToolMode)(JNIEnv *env, jobject self, jlong ptr,
        jint mode) {
    VIEW(ptr)->tool = mode;
    report_tool(env, VIEW(ptr));
}

JNIEXPORT void JNICALL JNI_FN(ModelView, ProcessGestureEvent)(JNIEnv *env, jobject self,
        jlong ptr, jint event, jfloat x, jfloat y) {
}

JNIEXPORT void JNICALL JNI_FN(ModelView, PinchZoom)(JNIEnv *env, jobject self, jlong ptr,
        jfloat x, jfloat y, jfloat deltaZoom) {
}

JNIEXPORT void JNICALL JNI_FN(ModelView, ZoomToExtents)(JNIEnv *env, jobject self, jlong ptr) {
}

JNIEXPORT void JNICALL JNI_FN(ModelView, SetDefaultPickAperture)(JNIEnv *env, jobject self,
        jlong ptr, jint pixels) {
}

JNIEXPORT void JNICALL JNI_FN(ModelView, SendMouseEvent)(JNIEnv *env, jobject self, jlong ptr,
        jint event, jfloat x, jfloat y, jint flags) {
    struct model_view *v = VIEW(ptr);

    if (v->tool == TOOL_MEASURE) {
        if (event == MOUSE_LBUTTON_DOWN) {
            v->points = 1;
            v->x1 = x;
            v->y1 = y;
        } else if (event == MOUSE_MOVE && v->points > 0) {
            v->points = 2;
            v->x2 = x;
            v->y2 = y;
        } else {
            return;
        }
        request_point_bitmap(env);
        report_tool(env, v);
    } else if ((v->tool == TOOL_MOVE || v->tool == TOOL_SELECT) && event == MOUSE_LBUTTON_DOWN
            && v->model != NULL) {
        set_selection(env, v->model, 4 * x >= v->width && 4 * x <= 3 * v->width
            && 4 * y >= v->height && 4 * y <= 3 * v->height);
    }
}

JNIEXPORT jint JNICALL JNI_FN(ModelView, GetMeasureToolNumberOfPointsSelected)(JNIEnv *env,
        jobject self, jlong ptr) {
    return VIEW(ptr)->points;
}

JNIEXPORT void JNICALL JNI_FN(ModelView, ResetMeasureTool)(JNIEnv *env, jobject self,
        jlong ptr) {
    VIEW(ptr)->points = 0;
}

/* The look around tool takes an eye height in the current unit. */
JNIEXPORT void JNICALL JNI_FN(ModelView, UpdateUserInput)(JNIEnv *env, jobject self, jlong ptr,
        jstring text) {
    struct model_view *v = VIEW(ptr);
    const char *input;
    char *end;
    double value;

    if (v->tool != TOOL_LOOK_AROUND) {
        return;
    }
    input = (*env)->GetStringUTFChars(env, text, NULL);
    value = strtod(input, &end);
    if (end != input && value > 0) {
        v->eye_height = value / per_inch[v->unit];
    }
    (*env)->ReleaseStringUTFChars(env, text, input);
    report_tool(env, v);
}

/* ---- camera ---- */
JNIEXPORT void JNICALL JNI_FN(ModelView, SetPerspective)(JNIEnv *env, jobject self, jlong ptr,
        jboolean perspective) {
    VIEW(ptr)->perspective = perspective;
}

JNIEXPORT jboolean JNICALL JNI_FN(ModelView, GetPerspective)(JNIEnv *env, jobject self,
        jlong ptr) {
    return VIEW(ptr)->perspective;
}

JNIEXPORT void JNICALL JNI_FN(ModelView, SetFOV)(JNIEnv *env, jobject self, jlong ptr,
        jdouble degrees) {
    VIEW(ptr)->fov = degrees;
}

JNIEXPORT jdouble JNICALL JNI_FN(ModelView, GetFOV)(JNIEnv *env, jobject self, jlong ptr) {
    return VIEW(ptr)->fov;
}

/* ---- units: a change shows again in the measurements field ---- */
JNIEXPORT jint JNICALL JNI_FN(ModelView, GetMeasurementUnitFormat)(JNIEnv *env, jobject self,
        jlong ptr) {
    return VIEW(ptr)->format;
}

JNIEXPORT void JNICALL JNI_FN(ModelView, SetMeasurementUnitFormat)(JNIEnv *env, jobject self,
        jlong ptr, jint format) {
    VIEW(ptr)->format = format;
    report_tool(env, VIEW(ptr));
}

JNIEXPORT jint JNICALL JNI_FN(ModelView, GetMeasurementUnit)(JNIEnv *env, jobject self,
        jlong ptr) {
    return VIEW(ptr)->unit;
}

JNIEXPORT void JNICALL JNI_FN(ModelView, SetMeasurementUnit)(JNIEnv *env, jobject self,
        jlong ptr, jint unit) {
    VIEW(ptr)->unit = unit;
    report_tool(env, VIEW(ptr));
}

JNIEXPORT jint JNICALL JNI_FN(ModelView, GetMeasurementPrecision)(JNIEnv *env, jobject self,
        jlong ptr) {
    return VIEW(ptr)->precision;
}

JNIEXPORT void JNICALL JNI_FN(ModelView, SetMeasurementPrecision)(JNIEnv *env, jobject self,
        jlong ptr, jint precision) {
    VIEW(ptr)->precision = precision;
    report_tool(env, VIEW(ptr));
}

/* ---- scenes ---- */
JNIEXPORT jobjectArray JNICALL JNI_FN(ModelView, GetSceneNames)(JNIEnv *env, jobject self,
        jlong ptr) {
    struct model *m = VIEW(ptr)->model;
    int i, n = m ? NUM_SCENES : 0;
    jobjectArray names = (*env)->NewObjectArray(env, n, (*env)->FindClass(env,
        "java/lang/String"), NULL);

    for (i = 0; i < n; i++) {
        (*env)->SetObjectArrayElement(env, names, i, (*env)->NewStringUTF(env, m->scenes[i]));
    }
    return names;
}

JNIEXPORT jstring JNICALL JNI_FN(ModelView, GetActiveScene)(JNIEnv *env, jobject self,
        jlong ptr) {
    struct model_view *v = VIEW(ptr);
    return v->model && v->scene >= 0 ? (*env)->NewStringUTF(env, v->model->scenes[v->scene])
        : NULL;
}

JNIEXPORT jboolean JNICALL JNI_FN(ModelView, IsPlayingAnimation)(JNIEnv *env, jobject self,
        jlong ptr) {
    return VIEW(ptr)->playing;
}

JNIEXPORT void JNICALL JNI_FN(ModelView, PlayAnimation)(JNIEnv *env, jobject self, jlong ptr,
        jboolean play, jboolean loop) {
    struct model_view *v = VIEW(ptr);

    stop_animation(env, v);
    if (play && v->model != NULL) {
        v->loop = loop;
        v->playing = JNI_TRUE;
        start_timer(env, v);
    }
}

JNIEXPORT void JNICALL JNI_FN(ModelView, PlayPreviousScene)(JNIEnv *env, jobject self,
        jlong ptr) {
    struct model_view *v = VIEW(ptr);

    stop_animation(env, v);
    if (v->model != NULL) {
        v->scene = v->scene > 0 ? v->scene - 1 : NUM_SCENES - 1;
    }
}

JNIEXPORT void JNICALL JNI_FN(ModelView, PlayNextScene)(JNIEnv *env, jobject self, jlong ptr) {
    struct model_view *v = VIEW(ptr);

    stop_animation(env, v);
    if (v->model != NULL) {
        v->scene = (v->scene + 1) % NUM_SCENES;
    }
}

JNIEXPORT void JNICALL JNI_FN(ModelView, SetLoopAnimation)(JNIEnv *env, jobject self, jlong ptr,
        jboolean loop) {
    VIEW(ptr)->loop = loop;
}

JNIEXPORT jboolean JNICALL JNI_FN(ModelView, GetLoopAnimation)(JNIEnv *env, jobject self,
        jlong ptr) {
    return VIEW(ptr)->loop;
}

JNIEXPORT void JNICALL JNI_FN(ModelView, ShowStandardView)(JNIEnv *env, jobject self, jlong ptr,
        jint view) {
    VIEW(ptr)->scene = -1;
}

JNIEXPORT void JNICALL JNI_FN(ModelView, ShowScene)(JNIEnv *env, jobject self, jlong ptr,
        jint scene) {
    if (VIEW(ptr)->model != NULL && scene >= 0 && scene < NUM_SCENES) {
        VIEW(ptr)->scene = scene;
    }
}

/* ---- styles ---- */
static jfieldID field(JNIEnv *env, jobject params, const char *name, const char *sig) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, params), name, sig);
}

JNIEXPORT void JNICALL JNI_FN(ModelView, GetRenderStyle)(JNIEnv *env, jobject self, jlong ptr,
        jobject params) {
    struct model_view *v = VIEW(ptr);

    (*env)->SetIntField(env, params, field(env, params, "styletype", "I"), v->style);
    (*env)->SetBooleanField(env, params, field(env, params, "isXray", "Z"), v->xray);
    (*env)->SetBooleanField(env, params, field(env, params, "isTransparent", "Z"), v->transparent);
}

JNIEXPORT void JNICALL JNI_FN(ModelView, SetRenderStyle)(JNIEnv *env, jobject self, jlong ptr,
        jobject params) {
    struct model_view *v = VIEW(ptr);

    v->style = (*env)->GetIntField(env, params, field(env, params, "styletype", "I"));
    v->xray = (*env)->GetBooleanField(env, params, field(env, params, "isXray", "Z"));
    v->transparent = (*env)->GetBooleanField(env, params, field(env, params, "isTransparent",
        "Z"));
}

JNIEXPORT jboolean JNICALL JNI_FN(ModelView, IsDisplayed)(JNIEnv *env, jobject self, jlong ptr,
        jint view) {
    return VIEW(ptr)->views[view];
}

JNIEXPORT void JNICALL JNI_FN(ModelView, ToggleDisplay)(JNIEnv *env, jobject self, jlong ptr,
        jint view) {
    VIEW(ptr)->views[view] = !VIEW(ptr)->views[view];
}

JNIEXPORT jboolean JNICALL JNI_FN(ModelView, IsEdgeStyleDisplayed)(JNIEnv *env, jobject self,
        jlong ptr, jint edge) {
    return VIEW(ptr)->edges[edge];
}

JNIEXPORT void JNICALL JNI_FN(ModelView, ToggleEdgeStyle)(JNIEnv *env, jobject self, jlong ptr,
        jint edge) {
    VIEW(ptr)->edges[edge] = !VIEW(ptr)->edges[edge];
}

JNIEXPORT jint JNICALL JNI_FN(ModelView, GetEdgeStyleValue)(JNIEnv *env, jobject self,
        jlong ptr, jint edge) {
    return VIEW(ptr)->edge_values[edge];
}

JNIEXPORT void JNICALL JNI_FN(ModelView, SetEdgeStyleValue)(JNIEnv *env, jobject self,
        jlong ptr, jint edge, jint value) {
    VIEW(ptr)->edge_values[edge] = value;
}
