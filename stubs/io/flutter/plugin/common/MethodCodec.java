// Stand-in for the Flutter engine/embedding (host program): the method codec type.
package io.flutter.plugin.common;

/** Type only: the stand-in messenger hands values over as the standard codec decodes them. */
public interface MethodCodec {
}
