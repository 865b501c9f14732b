// Stand-in for the Flutter engine/embedding (host program): the engine's plugin registry.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {

    /** Attaches the plugin to the engine; a second plugin of the same class is ignored. */
    void add(FlutterPlugin plugin);

    FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);
}
