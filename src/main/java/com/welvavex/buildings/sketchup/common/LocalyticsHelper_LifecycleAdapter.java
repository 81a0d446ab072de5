/*
 * Routes lifecycle events to a LocalyticsHelper: ON_RESUME calls onActivityResumed with the owner,
 * ON_PAUSE calls onActivityPaused, and every other event is ignored.
 */
package com.welvavex.buildings.sketchup.common;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Dispatches lifecycle events to {@link LocalyticsHelper}.
 */
public class LocalyticsHelper_LifecycleAdapter implements GeneratedAdapter{
  final LocalyticsHelper mReceiver;

  LocalyticsHelper_LifecycleAdapter(LocalyticsHelper receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // Calls flagged onAny return at once, because the helper has no handler for all events. When a
    // logger is given, it must approve each call.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      if (!hasLogger || logger.approveCall("onActivityResumed", 2)) {
        mReceiver.onActivityResumed(owner);
      }
      return;
    }
    if (event == Lifecycle.Event.ON_PAUSE) {
      if (!hasLogger || logger.approveCall("onActivityPaused", 1)) {
        mReceiver.onActivityPaused();
      }
      return;
    }
  }
}
