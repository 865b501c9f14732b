// Stand-in for the org.webrtc media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.webrtc;

import android.media.MediaCodecInfo;
import android.os.Build;

/** MediaCodec helpers. */
class MediaCodecUtils {
    /**
     * From API 29 the platform says so; before, codecs named like the platform's software codecs
     * ("OMX.google.", "c2.android.", "c2.google.") count as software.
     */
    static boolean isHardwareAccelerated(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return info.isHardwareAccelerated();
        }
        String name = info.getName();
        return !(name.startsWith("OMX.google.") || name.startsWith("c2.android.") || name.startsWith("c2.google."));
    }
}
