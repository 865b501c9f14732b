package io.flutter.plugins;

import com.valdetec.flutter_inappwebview.InAppWebViewFlutterPlugin;
import com.velreren.jmrtc_flutter_plugin.JmrtcFlutterPlugin;
import com.velreren.push_plugin.PushPlugin;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's plugin registrant, which the Flutter engine calls when it is built.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new InAppWebViewFlutterPlugin());
        flutterEngine.getPlugins().add(new JmrtcFlutterPlugin());
        flutterEngine.getPlugins().add(new PushPlugin());
    }
}
