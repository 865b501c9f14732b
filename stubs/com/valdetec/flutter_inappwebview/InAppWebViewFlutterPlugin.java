// Stand-in for the flutter_inappwebview Flutter plugin (outside code, package-renamed copy not
// served by any registry): the plugin entry the host app looks up on its engine.
package com.valdetec.flutter_inappwebview;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

public class InAppWebViewFlutterPlugin implements FlutterPlugin {

    /** The activity hosting the web views; the app sets it when it configures the engine. */
    public Activity activity;

    private BinaryMessenger messenger;

    public InAppWebViewFlutterPlugin() {
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        messenger = binding.getBinaryMessenger();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        messenger = null;
    }

    /** The plugin's web view engine set-up; the stand-in has no web view engine to set up. */
    public void initSbHw() {
    }
}
