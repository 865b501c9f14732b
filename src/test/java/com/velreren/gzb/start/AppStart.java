package com.velreren.gzb.start;

import com.velreren.gzb.GzbFlutterApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.dart.DartMessenger;

/**
 * The start: launches the app and plays the Dart side from a calls file, one call a line:
 * {@code <channel> <method> [JSON arguments]}; blank lines and lines starting with # are skipped.
 * Run with {@code mvn -B -q test -Dtest=AppStart -Dcalls=examples/calls.txt}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String file = System.getProperty("calls", "examples/calls.txt");
        AppHost host = AppHost.launch();
        String process = host.processName();
        System.out.println("== start: process \"" + process + "\" ("
                + (process.contains(":") ? "other process branch" : "main process branch") + ")");
        DartExecutor executor = GzbFlutterApplication.getFlutterEngine().getDartExecutor();
        System.out.println("== Dart entry point: " + executor.getEntrypoint()
                + " arguments: " + executor.getEntrypointArgs());
        List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 3);
            String args = parts.length > 2 ? parts[2] : null;
            DartMessenger.Reply reply = host.call(parts[0], parts[1], args);
            System.out.println("-> " + line);
            System.out.println("<- " + reply);
        }
        System.out.println("== calls from the app to Dart:");
        for (DartMessenger.Call call : host.callsToDart()) {
            System.out.println("   " + call);
        }
    }
}
