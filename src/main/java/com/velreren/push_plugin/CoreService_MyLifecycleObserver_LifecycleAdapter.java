/*
 * Dispatches process lifecycle events to CoreService.MyLifecycleObserver through the
 * GeneratedAdapter interface that Lifecycle uses for @OnLifecycleEvent observers. ON_START calls
 * onMoveToForeground, ON_STOP calls onMoveToBackground, and every other event is ignored.
 */
package com.velreren.push_plugin;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class CoreService_MyLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {
    final CoreService.MyLifecycleObserver mReceiver;

    CoreService_MyLifecycleObserver_LifecycleAdapter(CoreService.MyLifecycleObserver receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
                                           MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The observer has no ON_ANY method, so the pass made for ON_ANY handlers does nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With a logger present, approveCall can refuse a repeat call of the same method for
            // this event; with no logger the call goes straight through.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                mReceiver.onMoveToBackground();
            }
        }
    }
}
