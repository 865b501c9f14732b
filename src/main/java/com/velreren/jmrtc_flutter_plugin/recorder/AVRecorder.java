package com.velreren.jmrtc_flutter_plugin.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.velreren.jmrtc_flutter_plugin.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Records what a video provider draws, with the microphone, into an MP4 file: H.264 from a
 * MediaCodec input surface that the provider draws into, AAC from AudioRecord, written by
 * MediaMuxer on one worker thread. Without the microphone (no permission, or in use) the file
 * has video only. One recorder makes one recording.
 */
public class AVRecorder {
    private static final String TAG = "AVRecorder";
    private static final String VIDEO_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final String AUDIO_MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 1;
    private static final int SAMPLE_RATE = 44100;
    private static final int AUDIO_BIT_RATE = 64000;
    private static final long TIMEOUT_US = 10000;
    /** How long the encoders may take to flush after stopRecord. */
    private static final long STOP_DRAIN_MS = 2000;

    /** Draws the video into the encoder's surface between start and stop. */
    public interface IVideoProvider {
        int getVideoWidth();

        int getVideoHeight();

        void start(Surface surface, int width, int height);

        void stop();
    }

    public interface OnRecordListener {
        /** Called on the main thread with the file written, or null when no media was recorded. */
        void onFinish(String path);
    }

    private String path;
    private IVideoProvider provider;
    private OnRecordListener listener;
    private MediaMuxer muxer;
    private MediaCodec videoEncoder;
    private MediaCodec audioEncoder;
    private AudioRecord audioRecord;
    private Surface inputSurface;
    private Thread worker;
    private volatile boolean stopRequested;
    private volatile boolean micMute;

    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;
    private boolean wroteSamples;
    private boolean audioInputDone;
    private long audioStartUs;
    private long audioSamplesQueued;

    /**
     * Sets up the encoders and the file, starts the provider and the recording thread. Returns
     * false when already used, or when the file or the video encoder can't be set up.
     */
    public boolean startRecordVideo(String path, IVideoProvider provider, OnRecordListener listener) {
        if (worker != null || path == null || provider == null) {
            return false;
        }
        this.path = path;
        this.provider = provider;
        this.listener = listener;
        // H.264 encoders need even sizes.
        int width = provider.getVideoWidth() & ~1;
        int height = provider.getVideoHeight() & ~1;
        try {
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat videoFormat = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            videoEncoder = MediaCodec.createEncoderByType(VIDEO_MIME);
            videoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = videoEncoder.createInputSurface();
            videoEncoder.start();
        } catch (Exception e) {
            Log.e(TAG, "can not start video encoder.", e);
            release();
            new File(path).delete();
            return false;
        }
        startAudio();
        provider.start(inputSurface, width, height);
        worker = new Thread(this::record, TAG);
        worker.start();
        Log.i(TAG, "recording " + width + "x" + height + (audioEncoder != null ? " with audio" : "") + " to " + path);
        return true;
    }

    /** Ends the recording; the listener hears once the file is complete. */
    public void stopRecord() {
        stopRequested = true;
    }

    /** While muted, silence is recorded in place of the microphone. */
    public void setMicMute(boolean mute) {
        micMute = mute;
    }

    private void startAudio() {
        try {
            int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, 4096) * 2);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME, SAMPLE_RATE, 1);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
            audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192);
            audioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME);
            audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioEncoder.start();
            audioRecord.startRecording();
            audioStartUs = System.nanoTime() / 1000;
        } catch (Exception e) {
            Log.w(TAG, "recording without audio: " + e);
            if (audioEncoder != null) {
                audioEncoder.release();
                audioEncoder = null;
            }
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
        }
    }

    private void record() {
        boolean providerStopped = false;
        try {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] pcm = new byte[4096];
            boolean videoDone = false;
            boolean audioDone = audioEncoder == null;
            long stopDeadline = 0;
            while (!videoDone || !audioDone) {
                if (stopRequested && stopDeadline == 0) {
                    provider.stop();
                    providerStopped = true;
                    videoEncoder.signalEndOfInputStream();
                    stopDeadline = System.currentTimeMillis() + STOP_DRAIN_MS;
                } else if (stopDeadline != 0 && System.currentTimeMillis() > stopDeadline) {
                    Log.w(TAG, "encoders did not flush in time");
                    break;
                }
                if (!audioDone && !audioInputDone) {
                    feedAudio(pcm, stopDeadline != 0);
                }
                if (!videoDone) {
                    videoDone = drain(videoEncoder, info, true);
                }
                if (!audioDone) {
                    audioDone = drain(audioEncoder, info, false);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "recording failed.", e);
        } finally {
            if (!providerStopped) {
                provider.stop();
            }
            finish();
        }
    }

    /** Queues one buffer of microphone samples, or the end of stream once stopping. */
    private void feedAudio(byte[] pcm, boolean endOfStream) {
        int index = audioEncoder.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return;
        }
        long ptsUs = audioStartUs + audioSamplesQueued * 1000000L / SAMPLE_RATE;
        if (endOfStream) {
            audioEncoder.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            audioInputDone = true;
            return;
        }
        ByteBuffer input = audioEncoder.getInputBuffer(index);
        input.clear();
        int read = audioRecord.read(pcm, 0, Math.min(pcm.length, input.remaining()));
        if (read < 0) {
            read = 0;
        }
        if (micMute) {
            Arrays.fill(pcm, 0, read, (byte) 0);
        }
        input.put(pcm, 0, read);
        audioEncoder.queueInputBuffer(index, 0, read, ptsUs, 0);
        audioSamplesQueued += read / 2;
    }

    /**
     * Writes the encoder's ready output to the muxer; true at its end of stream. Until both
     * tracks are known the muxer can't start, so output stays in the encoder, except once stopping,
     * when it is let go to reach the end of stream.
     */
    private boolean drain(MediaCodec encoder, MediaCodec.BufferInfo info, boolean video) {
        while (true) {
            int track = video ? videoTrack : audioTrack;
            if (!muxerStarted && track >= 0 && !stopRequested) {
                return false;
            }
            // Audio input blocks on the microphone, so its output is only polled until its input ended.
            int index = encoder.dequeueOutputBuffer(info, video || audioInputDone ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (!muxerStarted) {
                    track = muxer.addTrack(encoder.getOutputFormat());
                    if (video) {
                        videoTrack = track;
                    } else {
                        audioTrack = track;
                    }
                    if (videoTrack >= 0 && (audioEncoder == null || audioTrack >= 0)) {
                        muxer.start();
                        muxerStarted = true;
                    }
                }
                continue;
            }
            if (index < 0) {
                continue;
            }
            boolean codecConfig = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            if (muxerStarted && track >= 0 && info.size > 0 && !codecConfig) {
                ByteBuffer output = encoder.getOutputBuffer(index);
                output.position(info.offset);
                output.limit(info.offset + info.size);
                muxer.writeSampleData(track, output, info);
                wroteSamples = true;
            }
            encoder.releaseOutputBuffer(index, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return true;
            }
        }
    }

    private void finish() {
        boolean complete = false;
        try {
            if (muxerStarted && wroteSamples) {
                muxer.stop();
                complete = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "can not finish the mp4 file.", e);
        }
        release();
        if (!complete) {
            new File(path).delete();
        }
        final String result = complete ? path : null;
        Log.i(TAG, "record finished:" + result);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFinish(result));
        }
    }

    private void release() {
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Exception e) {
                Log.w(TAG, "audio record stop: " + e);
            }
            audioRecord.release();
            audioRecord = null;
        }
        if (audioEncoder != null) {
            try {
                audioEncoder.stop();
            } catch (Exception e) {
                Log.w(TAG, "audio encoder stop: " + e);
            }
            audioEncoder.release();
            audioEncoder = null;
        }
        if (videoEncoder != null) {
            try {
                videoEncoder.stop();
            } catch (Exception e) {
                Log.w(TAG, "video encoder stop: " + e);
            }
            videoEncoder.release();
            videoEncoder = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception e) {
                Log.w(TAG, "muxer release: " + e);
            }
            muxer = null;
        }
    }
}
