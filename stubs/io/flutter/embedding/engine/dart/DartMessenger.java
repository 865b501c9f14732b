// Stand-in for the Flutter engine/embedding (host program): the in-process messenger between the app and Dart.
package io.flutter.embedding.engine.dart;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Keeps each channel's handler by channel name. The Dart side (absent here; a driver plays it)
 * sends calls with {@link #callFromDart}; every call the app sends to Dart is recorded in order
 * and read with {@link #getCallsToDart}. No Dart code answers the app's calls, so a call that
 * wants a reply gets notImplemented, as from a Dart side with no handler.
 */
public class DartMessenger implements BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final List<Call> callsToDart = new ArrayList<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, String method, Object arguments, MethodChannel.Result callback) {
        synchronized (callsToDart) {
            callsToDart.add(new Call(channel, method, toCodecValue(arguments)));
        }
        if (callback != null) {
            callback.notImplemented();
        }
    }

    /**
     * Sends a call from Dart to the handler of the channel, on the calling thread. The arguments
     * are first converted with {@link #toCodecValue}. The reply may come later, from any thread.
     */
    public Reply callFromDart(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, toCodecValue(arguments)), reply);
        } catch (RuntimeException e) {
            if (!reply.isDone()) {
                reply.error("error", e.getMessage(), null);
            }
        }
        return reply;
    }

    /** True when a handler is set on the channel. */
    public boolean hasHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /** A copy of every call the app has sent to Dart so far, oldest first. */
    public List<Call> getCallsToDart() {
        synchronized (callsToDart) {
            return new ArrayList<>(callsToDart);
        }
    }

    /**
     * Converts a parsed JSON value (fastjson JSONObject/JSONArray or plain maps and lists) into
     * what Flutter's standard codec delivers: HashMap, ArrayList, Integer (Long when it does not
     * fit), Double, String, Boolean, null.
     */
    public static Object toCodecValue(Object value) {
        if (value instanceof Map) {
            HashMap<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(toCodecValue(e.getKey()), toCodecValue(e.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) {
                list.add(toCodecValue(o));
            }
            return list;
        }
        if (value instanceof Long || value instanceof BigInteger || value instanceof Short
                || value instanceof Byte) {
            long l = ((Number) value).longValue();
            return l == (int) l ? (Object) (int) l : (Object) l;
        }
        if (value instanceof Float || value instanceof BigDecimal) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    /** One call from the app to Dart: a method call, or an event of an EventChannel. */
    public static final class Call {
        public final String channel;
        public final String method;
        public final Object arguments;

        Call(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return channel + " " + method + " " + arguments;
        }
    }

    /** The reply to a call from Dart; it may be given once. */
    public static final class Reply implements MethodChannel.Result {
        private final CountDownLatch latch = new CountDownLatch(1);
        private volatile String kind;
        private volatile Object value;
        private volatile String errorCode;
        private volatile String errorMessage;

        private synchronized void done(String kind, Object value, String code, String message) {
            if (this.kind != null) {
                throw new IllegalStateException("Reply already submitted");
            }
            this.value = value;
            this.errorCode = code;
            this.errorMessage = message;
            this.kind = kind;
            latch.countDown();
        }

        @Override
        public void success(Object result) {
            done("success", result, null, null);
        }

        @Override
        public void error(String code, String message, Object details) {
            done("error", details, code, message);
        }

        @Override
        public void notImplemented() {
            done("notImplemented", null, null, null);
        }

        public boolean isDone() {
            return kind != null;
        }

        /** Waits up to timeoutMillis for the reply; true once it has come. */
        public boolean await(long timeoutMillis) throws InterruptedException {
            return latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        }

        /** "success", "error", "notImplemented", or null while pending. */
        public String getKind() {
            return kind;
        }

        /** The success value, or the error details. */
        public Object getValue() {
            return value;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        @Override
        public String toString() {
            if ("error".equals(kind)) {
                return "error " + errorCode + " " + errorMessage + " " + value;
            }
            return kind == null ? "pending" : "success".equals(kind) ? "success " + value : kind;
        }
    }
}
