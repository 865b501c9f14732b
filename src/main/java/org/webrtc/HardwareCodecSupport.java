/*
 * Decides whether the device has both a hardware encoder and a hardware decoder for one MIME type.
 * The public entry point snapshots every codec from MediaCodecList.ALL_CODECS into CodecDescriptor
 * wrappers. The package-private overload then scans that list twice, once for encoders and once
 * for decoders. The descriptor interface lets the scan run on any list of descriptors, not only on
 * framework codec info.
 */
package org.webrtc;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

/** Queries whether the device can provide hardware encode and decode for a given MIME type. */
public final class HardwareCodecSupport {
    public static final String HEVC_MIME_TYPE = "video/hevc";

    /** Returns whether hardware encoding and decoding are both available for the MIME type. */
    public static boolean supportsHardwareEncodeAndDecode(final String mimeType) {
        final MediaCodecList mediaCodecList =
                new MediaCodecList(MediaCodecList.ALL_CODECS);
        final List<CodecDescriptor> codecDescriptors = new ArrayList<>();

        for (final MediaCodecInfo mediaCodecInfo : mediaCodecList.getCodecInfos()) {
            codecDescriptors.add(new FrameworkCodecDescriptor(mediaCodecInfo));
        }

        return supportsHardwareEncodeAndDecode(codecDescriptors, mimeType);
    }

    /**
     * Both searches must succeed: a device with a hardware HEVC decoder but only a software HEVC
     * encoder yields false, and an empty list yields false.
     */
    static boolean supportsHardwareEncodeAndDecode(
            final List<CodecDescriptor> codecDescriptors, final String mimeType) {
        return hasHardwareCodec(codecDescriptors, mimeType, true)
                && hasHardwareCodec(codecDescriptors, mimeType, false);
    }

    /**
     * Returns true at the first descriptor that matches the requested direction, reports hardware
     * acceleration, and lists the MIME type exactly, compared case-sensitively with String.equals;
     * otherwise false.
     */
    private static boolean hasHardwareCodec(final List<CodecDescriptor> codecDescriptors,
                                            final String mimeType, final boolean encoder) {
        for (final CodecDescriptor codecDescriptor : codecDescriptors) {
            if (codecDescriptor.isEncoder() != encoder) {
                continue;
            }

            if (!codecDescriptor.isHardwareAccelerated()) {
                continue;
            }

            for (final String supportedType : codecDescriptor.getSupportedTypes()) {
                if (mimeType.equals(supportedType)) {
                    return true;
                }
            }
        }

        return false;
    }

    private HardwareCodecSupport() {}

    interface CodecDescriptor {
        String getName();
        boolean isEncoder();
        boolean isHardwareAccelerated();
        String[] getSupportedTypes();
    }

    /**
     * Adapts framework MediaCodecInfo to the descriptor interface, delegating hardware detection
     * to MediaCodecUtils.
     */
    private static final class FrameworkCodecDescriptor implements CodecDescriptor {
        private final MediaCodecInfo mediaCodecInfo;

        private FrameworkCodecDescriptor(final MediaCodecInfo mediaCodecInfo) {
            this.mediaCodecInfo = mediaCodecInfo;
        }

        @Override
        public String getName() {
            return mediaCodecInfo.getName();
        }

        @Override
        public boolean isEncoder() {
            return mediaCodecInfo.isEncoder();
        }

        @Override
        public boolean isHardwareAccelerated() {
            return MediaCodecUtils.isHardwareAccelerated(mediaCodecInfo);
        }

        @Override
        public String[] getSupportedTypes() {
            return mediaCodecInfo.getSupportedTypes();
        }
    }
}
