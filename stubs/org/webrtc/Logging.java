// Stand-in for the org.webrtc media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.webrtc;

/** Engine logging: lines go to an injected Loggable at or above its severity, else to logcat. */
public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static Loggable loggable;
    private static Severity loggableSeverity;

    public static synchronized void injectLoggable(Loggable injectedLoggable, Severity severity) {
        loggable = injectedLoggable;
        loggableSeverity = severity;
    }

    public static void w(String tag, String message) {
        log(Severity.LS_WARNING, tag, message);
    }

    private static void log(Severity severity, String tag, String message) {
        Loggable current;
        Severity min;
        synchronized (Logging.class) {
            current = loggable;
            min = loggableSeverity;
        }
        if (current != null) {
            if (severity.ordinal() >= min.ordinal()) {
                current.onLogMessage(message, severity, tag);
            }
            return;
        }
        android.util.Log.w(tag, message);
    }
}
