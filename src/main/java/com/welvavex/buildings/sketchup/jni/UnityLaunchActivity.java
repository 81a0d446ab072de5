/*
 * Activity that, on creation, only starts UnityPlayerActivity with an explicit intent that carries
 * nothing over from its own launch intent.
 */
package com.welvavex.buildings.sketchup.jni;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welvavex.buildings.sketchup.unity.UnityPlayerActivity;

public class UnityLaunchActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Intent intent = new Intent(this, UnityPlayerActivity.class);
        startActivity(intent);
    }
}
