/*
 * Holds one process-wide Flutter EventChannel sink: code stores it with setSink and reads it back
 * with getSink to send events. The holder class builds the single instance on the first
 * getInstance call.
 */
package com.velreren.gzb.event;

import io.flutter.plugin.common.EventChannel;

/**
 * EventSink 辅助类
 */
public class GzbEventSink {

    private GzbEventSink(){}

    public static final GzbEventSink getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final GzbEventSink INSTANCE = new GzbEventSink();
    }

    /**
     * Null until setSink runs, so readers must handle null.
     */
    EventChannel.EventSink sink;

    public EventChannel.EventSink getSink() {
        return sink;
    }

    public void setSink(EventChannel.EventSink sink) {
        this.sink = sink;
    }
}
