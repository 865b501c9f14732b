package com.velreren.jmrtc_flutter_plugin.utils;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.EventChannel;

/**
 * EventSink that may be called from any thread: each call reaches the wrapped sink on the main
 * thread, at once when already there, else posted in order.
 */
public class AnyThreadSink implements EventChannel.EventSink {
    private final EventChannel.EventSink eventSink;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AnyThreadSink(EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public void success(Object o) {
        post(() -> eventSink.success(o));
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        post(() -> eventSink.error(errorCode, errorMessage, errorDetails));
    }

    @Override
    public void endOfStream() {
        post(eventSink::endOfStream);
    }

    private void post(Runnable r) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}
