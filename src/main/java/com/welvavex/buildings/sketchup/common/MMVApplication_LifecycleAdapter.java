/*
 * Forwards lifecycle events to the MMVApplication given at construction. Each callMethods call
 * compares the event against three events and calls the matching receiver method, subject to an
 * optional logger.
 */
package com.welvavex.buildings.sketchup.common;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Lifecycle Adapter for MMVApplication
 */
public class MMVApplication_LifecycleAdapter implements GeneratedAdapter {
    final MMVApplication mReceiver;

    MMVApplication_LifecycleAdapter(MMVApplication receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        // A null logger approves every call, so the matching receiver method then always runs.
        boolean hasLogger = logger != null;
        // MMVApplication has no ON_ANY callback. ON_START, ON_RESUME and ON_STOP reach the
        // receiver; all other events do nothing.
        if (onAny) {
            // Calls flagged onAny are ignored, so a receiver method runs only when onAny is false.
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // If approveCall returns false, lifecycleOnStart is skipped; the same check guards the
            // other two branches.
            if (!hasLogger || logger.approveCall("lifecycleOnStart", 1)) {
                mReceiver.lifecycleOnStart();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("lifecycleOnResume", 1)) {
                mReceiver.lifecycleOnResume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("lifecycleOnStop", 1)) {
                mReceiver.lifecycleOnStop();
            }
            return;
        }
    }
}
