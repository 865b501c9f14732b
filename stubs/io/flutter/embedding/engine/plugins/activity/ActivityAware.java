// Stand-in for the Flutter engine/embedding (host program): plugins that want the host activity.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {

    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
