/*
 * Plain holder for a recording client's audio session id and audio source, filled from the
 * platform AudioRecordingConfiguration by the static converter.
 */
package com.velreren.gzb.bean;

import android.media.AudioRecordingConfiguration;

public class GzbAudioRecordingConfiguration {
    private int mClientSessionId;
    private int mClientSource;

    public int getmClientSessionId() {
        return mClientSessionId;
    }

    public void setmClientSessionId(int mClientSessionId) {
        this.mClientSessionId = mClientSessionId;
    }

    public int getmClientSource() {
        return mClientSource;
    }

    public void setmClientSource(int mClientSource) {
        this.mClientSource = mClientSource;
    }

    /**
     * Copies getClientAudioSessionId and getClientAudioSource into a new instance; the argument
     * must be non-null, since it is read without a check.
     */
    public static GzbAudioRecordingConfiguration AudioRecordingConfiguration2GzbAudioRecordingConfiguration(AudioRecordingConfiguration audioRecordingConfiguration){
        GzbAudioRecordingConfiguration gzbAudioRecordingConfiguration=new GzbAudioRecordingConfiguration();
        gzbAudioRecordingConfiguration.mClientSessionId=audioRecordingConfiguration.getClientAudioSessionId();
        gzbAudioRecordingConfiguration.mClientSource=audioRecordingConfiguration.getClientAudioSource();
        return gzbAudioRecordingConfiguration;
    }
}
