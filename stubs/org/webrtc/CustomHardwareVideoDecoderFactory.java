// Stand-in for the org.webrtc media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's MediaCodec decoder factory: mixed decoding lets software decoders take over once
 * the hardware ones run out; preferred prefixes rank codec names.
 */
public class CustomHardwareVideoDecoderFactory implements VideoDecoderFactory {
    private final EglBase.Context sharedContext;
    private final List<String> preferredCodecPrefixes = new ArrayList<>();
    private boolean enableMixedDecoding;

    public CustomHardwareVideoDecoderFactory(EglBase.Context sharedContext) {
        this.sharedContext = sharedContext;
    }

    public void setEnableMixedDecoding(boolean enableMixedDecoding) {
        this.enableMixedDecoding = enableMixedDecoding;
    }

    public void addPreferredCodecPrefix(String prefix) {
        preferredCodecPrefixes.add(prefix);
    }
}
