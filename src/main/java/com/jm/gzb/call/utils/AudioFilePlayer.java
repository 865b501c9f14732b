package com.jm.gzb.call.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.jm.toolkit.Log;

import java.io.IOException;

/**
 * Plays a sound from the app's assets once on the voice-call stream. A tag tells what the sound
 * is for.
 */
public class AudioFilePlayer {

    private static final String TAG = "AudioFilePlayer";

    private final Context mContext;
    private final String mAssetName;
    private MediaPlayer mPlayer;
    private String mTag;

    public AudioFilePlayer(Context context, String assetName) {
        mContext = context.getApplicationContext();
        mAssetName = assetName;
    }

    public void play() {
        stop();
        try (AssetFileDescriptor fd = mContext.getAssets().openFd(mAssetName)) {
            MediaPlayer player = new MediaPlayer();
            mPlayer = player;
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).build());
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.prepare();
            player.start();
            mPlayer = player;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "can not play " + mAssetName + ": " + e);
            stop();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }
}
