// Stand-in for the Flutter engine/embedding (host program): the messenger between Java and Dart, object-level here.
package io.flutter.plugin.common;

/**
 * Carries method calls between the app and Dart. The real messenger moves encoded bytes; this
 * stand-in moves the decoded values, as the standard codec would deliver them.
 */
public interface BinaryMessenger {

    /** Sets (or with null, removes) the handler of calls that Dart sends on the channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the app to Dart; callback may be null. */
    void send(String channel, String method, Object arguments, MethodChannel.Result callback);

    interface TaskQueue {
    }
}
