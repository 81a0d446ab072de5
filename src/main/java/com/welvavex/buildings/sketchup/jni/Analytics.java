/*
 * Static bridge to native analytics code. setup() must run first: it passes native Initialize a
 * base event URL, which is the staging endpoint when Utils.useStageUrls() is true and the
 * production endpoint otherwise. The other methods forward login, model, AR-session and app
 * foreground/background events, plus Terminate, straight to native code.
 */
package com.welvavex.buildings.sketchup.jni;

import com.welvavex.buildings.sketchup.common.Utils;

public final class Analytics {

    public static void setup() {
        final String baseURL = "https://" + (Utils.useStageUrls()
                ? "stg-analytics.modelviewer.example/event" : "analytics.modelviewer.example/event");
        Initialize(baseURL);
    }

    private static native void Initialize(String baseURL);

    public static native void Terminate();

    public static native void LogLoggedIn();

    public static native void LogLoggedOut(String contentId);

    public static native void LogOpenModel(String contentId, int type, String referrer);

    public static native void LogClosedModel();

    public static native void LogStartedARSession();

    public static native void LogEndedARSession();

    public static native void ApplicationDidEnterForeground();

    public static native void ApplicationDidEnterBackground();

}
