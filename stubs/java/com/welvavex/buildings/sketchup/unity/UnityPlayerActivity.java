// Stand-in for the AR engine's host activity (the engine is not rebuilt): it starts the app's UnityInterface as the host does and says AR is not available.
package com.welvavex.buildings.sketchup.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {

    // The engine reaches UnityInterface by name through JNI, as done here by reflection.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Object unityInterface = Class.forName("com.welvavex.buildings.sketchup.jni.UnityInterface")
                    .getConstructor(Context.class).newInstance(this);
            unityInterface.getClass().getMethod("getModelRef").invoke(unityInterface);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("AR is not available here");
        setContentView(message);
    }
}
