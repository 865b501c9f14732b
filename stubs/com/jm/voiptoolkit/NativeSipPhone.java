// Stand-in for the maker's VoIP SDK (outside code, not served): media statistics of the native
// phone. There is no media engine, so no packet or frame is ever counted.
package com.jm.voiptoolkit;

public class NativeSipPhone {

    public static class VideoStatistics {
        public int fps;
        public int bitrate;
        public float lostFrameRate;
    }

    public static class MediaPktsStatistics {
        public long rxLastSeq;
    }

    public static void getVideoStatistics(VideoStatistics recv, VideoStatistics send) {
    }

    public static MediaPktsStatistics getAudioPktsStatistics() {
        return new MediaPktsStatistics();
    }
}
