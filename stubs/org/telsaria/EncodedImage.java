// Stand-in for the org.telsaria media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.telsaria;

/** An encoded frame handed to a decoder. */
public class EncodedImage {
}
