// Stand-in for the AR engine's host activity (the engine is not rebuilt): it calls the app's UnityInterface as the host does and says AR is not available.
package com.welvavex.buildings.sketchup.unity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.jni.UnityInterface;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new UnityInterface(this).getModelRef();
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("AR is not available here");
        setContentView(message);
    }
}
