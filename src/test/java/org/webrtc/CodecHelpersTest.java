package org.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/** The engine's own codec helpers: hardware support and decoder slots. */
@RunWith(RobolectricTestRunner.class)
public class CodecHelpersTest {

    static MediaCodecInfo codec(String name, boolean encoder, boolean hardware, String mime) {
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setIsHardwareAccelerated(hardware)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(android.media.MediaFormat.createVideoFormat(mime, 1280, 720))
                        .setIsEncoder(encoder)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build();
    }

    @Test
    public void hevcNeedsHardwareEncoderAndDecoder() {
        // The platform reads its codec list once.
        ShadowMediaCodecList.addCodec(codec("c2.vendor.hevc.decoder", false, true, "video/hevc"));
        ShadowMediaCodecList.addCodec(codec("c2.vendor.hevc.encoder", true, true, "video/hevc"));
        ShadowMediaCodecList.addCodec(codec("c2.vendor.avc.decoder", false, true, "video/avc"));
        ShadowMediaCodecList.addCodec(codec("c2.android.avc.encoder", true, false, "video/avc"));
        assertTrue(HardwareCodecSupport.supportsHardwareEncodeAndDecode(HardwareCodecSupport.HEVC_MIME_TYPE));
        // A software encoder doesn't count.
        assertFalse(HardwareCodecSupport.supportsHardwareEncodeAndDecode("video/avc"));
    }

    @Test
    public void releasedSlotCoolsDownBeforeReuse() {
        long[] now = {1000};
        HardwareDecoderResourceTracker tracker = new HardwareDecoderResourceTracker(2, 500, () -> now[0]);
        assertTrue(tracker.tryAcquire());
        assertTrue(tracker.tryAcquire());
        assertFalse(tracker.tryAcquire());
        tracker.release();
        tracker.release();
        tracker.release();
        assertEquals(0, tracker.getActiveDecoders());
        assertEquals(2, tracker.getCoolingDecoders());
        now[0] = 1499;
        assertFalse(tracker.hasAvailableSlot());
        now[0] = 1500;
        assertTrue(tracker.tryAcquire());
    }

    /** A hardware decoder whose init gives the status it is told to. */
    static final class FakeDecoder implements VideoDecoder {
        VideoCodecStatus initStatus = VideoCodecStatus.OK;

        @Override
        public long createNative(long webrtcEnv) {
            return 0;
        }

        @Override
        public VideoCodecStatus initDecode(Settings settings, Callback decodeCallback) {
            return initStatus;
        }

        @Override
        public VideoCodecStatus release() {
            return VideoCodecStatus.OK;
        }

        @Override
        public VideoCodecStatus decode(EncodedImage frame, DecodeInfo info) {
            return VideoCodecStatus.OK;
        }

        @Override
        public String getImplementationName() {
            return "fake";
        }
    }

    @Test
    public void limitedDecoderFallsBackToSoftwareWhenSlotsRunOut() {
        HardwareDecoderResourceTracker tracker = new HardwareDecoderResourceTracker(1, 0, () -> 0);
        LimitedHardwareVideoDecoder first = new LimitedHardwareVideoDecoder(new FakeDecoder(), tracker);
        LimitedHardwareVideoDecoder second = new LimitedHardwareVideoDecoder(new FakeDecoder(), tracker);
        assertEquals(VideoCodecStatus.OK, first.initDecode(null, null));
        // A second init of the same decoder takes no second slot.
        assertEquals(VideoCodecStatus.FALLBACK_SOFTWARE, first.initDecode(null, null));
        assertEquals(VideoCodecStatus.FALLBACK_SOFTWARE, second.initDecode(null, null));
        first.release();
        first.release();
        assertEquals(VideoCodecStatus.OK, second.initDecode(null, null));
        second.release();

        // A failed init gives its slot back.
        FakeDecoder failing = new FakeDecoder();
        failing.initStatus = VideoCodecStatus.FALLBACK_SOFTWARE;
        new LimitedHardwareVideoDecoder(failing, tracker).initDecode(null, null);
        assertEquals(0, tracker.getActiveDecoders());
    }
}
