// Stand-in for the Flutter engine/embedding (host program): a named channel of events to Dart.
package io.flutter.plugin.common;

/**
 * Dart starts and stops the stream with the calls "listen" and "cancel" on the channel. Each event
 * reaches Dart as a call named "EventSink.success", "EventSink.error" (arguments: code, message,
 * details) or "EventSink.endOfStream".
 */
public final class EventChannel {

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        if (handler == null) {
            messenger.setMethodCallHandler(name, null);
            return;
        }
        messenger.setMethodCallHandler(name, new MethodChannel.MethodCallHandler() {
            private Sink activeSink;

            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                try {
                    if ("listen".equals(call.method)) {
                        if (activeSink != null) {
                            activeSink.ended = true;
                            handler.onCancel(null);
                        }
                        activeSink = new Sink();
                        handler.onListen(call.arguments, activeSink);
                        result.success(null);
                    } else if ("cancel".equals(call.method)) {
                        if (activeSink == null) {
                            result.error("error", "No active stream to cancel", null);
                            return;
                        }
                        activeSink.ended = true;
                        activeSink = null;
                        handler.onCancel(call.arguments);
                        result.success(null);
                    } else {
                        result.notImplemented();
                    }
                } catch (RuntimeException e) {
                    result.error("error", e.getMessage(), null);
                }
            }
        });
    }

    private final class Sink implements EventSink {
        volatile boolean ended;

        @Override
        public void success(Object event) {
            if (!ended) {
                messenger.send(name, "EventSink.success", event, null);
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            if (!ended) {
                java.util.HashMap<String, Object> error = new java.util.HashMap<>();
                error.put("code", errorCode);
                error.put("message", errorMessage);
                error.put("details", errorDetails);
                messenger.send(name, "EventSink.error", error, null);
            }
        }

        @Override
        public void endOfStream() {
            if (!ended) {
                ended = true;
                messenger.send(name, "EventSink.endOfStream", null, null);
            }
        }
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
