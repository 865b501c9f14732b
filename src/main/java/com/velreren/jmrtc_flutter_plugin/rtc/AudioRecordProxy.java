/*
 * A lazily created singleton placed between WebRTC's audio module and one listener. Each samples
 * callback stores the latest buffer and forwards it to the callback given to setSamplesCallback,
 * if one is set. getLastSamples returns that buffer, or null before any arrive.
 */
package com.velreren.jmrtc_flutter_plugin.rtc;

import org.webrtc.audio.JavaAudioDeviceModule;

public class AudioRecordProxy implements JavaAudioDeviceModule.SamplesReadyCallback {

    private static AudioRecordProxy _instance;
    private JavaAudioDeviceModule.AudioSamples lastSamples;
    private JavaAudioDeviceModule.SamplesReadyCallback callback;

    public static AudioRecordProxy getInstance() {

        if (_instance == null) {
            _instance = new AudioRecordProxy();
        }

        return _instance;
    }

    @Override
    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples lastSamples) {
        this.lastSamples = lastSamples;
        if (this.callback != null) {
            this.callback.onWebRtcAudioRecordSamplesReady(lastSamples);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops forwarding, while the latest samples are
     * still kept.
     */
    public void setSamplesCallback(JavaAudioDeviceModule.SamplesReadyCallback callback) {
        this.callback = callback;
    }

    public JavaAudioDeviceModule.AudioSamples getLastSamples() {
        return lastSamples;
    }
}
