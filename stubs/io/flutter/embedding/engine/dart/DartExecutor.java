// Stand-in for the Flutter engine/embedding (host program): runs Dart code; here it only records the entrypoint.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * No Dart code runs here: the executor records the entrypoint and its arguments (they carry the
 * launch push), so a driver playing the Dart side can read them.
 */
public class DartExecutor {

    private static final String TAG = "DartExecutor";

    private final DartMessenger messenger;
    private DartEntrypoint entrypoint;
    private List<String> entrypointArgs;

    public DartExecutor(DartMessenger messenger) {
        this.messenger = messenger;
    }

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        executeDartEntrypoint(dartEntrypoint, null);
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint, List<String> dartEntrypointArgs) {
        if (entrypoint != null) {
            Log.w(TAG, "Attempted to run a DartExecutor that is already running.");
            return;
        }
        entrypoint = dartEntrypoint;
        entrypointArgs = dartEntrypointArgs == null ? null : new ArrayList<>(dartEntrypointArgs);
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    /** The entrypoint that was run, null before. */
    public DartEntrypoint getEntrypoint() {
        return entrypoint;
    }

    /** The arguments given with the entrypoint, null when none were given. */
    public List<String> getEntrypointArgs() {
        return entrypointArgs;
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("flutter_assets", "main");
        }

        @Override
        public String toString() {
            return pathToBundle + ":" + dartEntrypointFunctionName;
        }
    }
}
