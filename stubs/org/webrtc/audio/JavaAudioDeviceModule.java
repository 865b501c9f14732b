// Stand-in for the org.webrtc media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.webrtc.audio;

import android.content.Context;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Audio device module in Java. The native module is absent: each instance gets a distinct
 * non-zero stand-in handle. It passes recorded and played samples to the callbacks it was built
 * with, once the native side delivers them.
 */
public class JavaAudioDeviceModule implements AudioDeviceModule {
    private static final AtomicLong nextHandle = new AtomicLong(1);

    /** Receives audio samples. */
    public interface SamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    /** One buffer of PCM samples. */
    public static class AudioSamples {
        private final int audioFormat;
        private final int channelCount;
        private final int sampleRate;
        private final byte[] data;

        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
            this.audioFormat = audioFormat;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.data = data;
        }
    }

    public static class Builder {
        private final Context context;
        private SamplesReadyCallback samplesReadyCallback;
        private SamplesReadyCallback audioTrackSamplesReadyCallback;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setSamplesReadyCallback(SamplesReadyCallback samplesReadyCallback) {
            this.samplesReadyCallback = samplesReadyCallback;
            return this;
        }

        public Builder setAudioTrackSamplesReadyCallback(SamplesReadyCallback audioTrackSamplesReadyCallback) {
            this.audioTrackSamplesReadyCallback = audioTrackSamplesReadyCallback;
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(context, samplesReadyCallback, audioTrackSamplesReadyCallback);
        }
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    private final Context context;
    private final SamplesReadyCallback samplesReadyCallback;
    private final SamplesReadyCallback audioTrackSamplesReadyCallback;
    private final long nativeHandle = nextHandle.getAndIncrement();

    private JavaAudioDeviceModule(Context context, SamplesReadyCallback samplesReadyCallback,
                                  SamplesReadyCallback audioTrackSamplesReadyCallback) {
        this.context = context;
        this.samplesReadyCallback = samplesReadyCallback;
        this.audioTrackSamplesReadyCallback = audioTrackSamplesReadyCallback;
    }

    @Override
    public long getNativeAudioDeviceModulePointer() {
        return nativeHandle;
    }

    @Override
    public long getNative(long webrtcEnv) {
        return nativeHandle;
    }
}
