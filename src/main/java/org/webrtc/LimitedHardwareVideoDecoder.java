/*
 * Wraps a hardware decoder so it initializes only when the shared tracker grants a slot, and
 * otherwise asks WebRTC to fall back to software. The acquired flag ties one slot to this
 * instance: it is set on a successful grant and cleared once when the slot is returned.
 */
package org.webrtc;

class LimitedHardwareVideoDecoder implements VideoDecoder {
    private static final String TAG = "LimitedHardwareVideoDecoder";

    private final VideoDecoder delegate;
    private final HardwareDecoderResourceTracker tracker;
    private boolean acquired;

    LimitedHardwareVideoDecoder(
            final VideoDecoder delegate, final HardwareDecoderResourceTracker tracker) {
        this.delegate = delegate;
        this.tracker = tracker;
    }

    @Override
    public long createNative(final long webrtcEnv) {
        return delegate.createNative(webrtcEnv);
    }

    @Override
    public VideoCodecStatus initDecode(final Settings settings, final Callback decodeCallback) {
        // A second initDecode while a slot is held also falls back instead of taking another slot,
        // and a failed delegate init returns the slot at once.
        if (!acquired && tracker.tryAcquire()) {
            acquired = true;
            final VideoCodecStatus status = delegate.initDecode(settings, decodeCallback);
            if (status != VideoCodecStatus.OK) {
                releaseHardwareSlot();
            }

            return status;
        }

        Logging.w(TAG, "Hardware decoder limit reached, falling back to software");
        return VideoCodecStatus.FALLBACK_SOFTWARE;
    }

    @Override
    public VideoCodecStatus release() {
        // Releases the delegate first, then returns the slot, which enters the tracker's cooldown.
        final VideoCodecStatus status = delegate.release();
        releaseHardwareSlot();
        return status;
    }

    @Override
    public VideoCodecStatus decode(
            final EncodedImage frame, final DecodeInfo info) {
        return delegate.decode(frame, info);
    }

    @Override
    public String getImplementationName() {
        return delegate.getImplementationName();
    }
    private void releaseHardwareSlot() {
        if (!acquired) {
            return;
        }

        acquired = false;
        tracker.release();
    }
}
