package com.jm.gzb.chatting.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jm.gzb.R;
import com.jm.gzb.utils.CameraTools;
import com.velreren.gzb.system.AppDirectory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Records a video with the camera app, between param_min_duration and param_max_duration seconds.
 * Answers RESULT_OK with video_path, video_duration (s), thumbnail_path, thumbnail_width and
 * thumbnail_heigth, or RESULT_CANCELED with a reason.
 */
public class RecordVideoActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    private File mVideoFile;
    private int mMinDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMinDuration = getIntent().getIntExtra("param_min_duration", 0);
        if (savedInstanceState != null && savedInstanceState.getString("video_file") != null) {
            mVideoFile = new File(savedInstanceState.getString("video_file"));
            return;
        }
        int maxDuration = getIntent().getIntExtra("param_max_duration", 0);
        mVideoFile = new File(AppDirectory.getMediaDirectory(), "video_" + System.currentTimeMillis() + ".mp4");
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (maxDuration > 0) {
            capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDuration);
        }
        capture.putExtra(MediaStore.EXTRA_OUTPUT, CameraTools.getUriByPhotoFile(this, mVideoFile));
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (Exception e) {
            cancel(getString(R.string.record_video_failed));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("video_file", mVideoFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK || !mVideoFile.exists() || mVideoFile.length() == 0) {
            cancel(getString(R.string.record_video_cancelled));
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mVideoFile.getAbsolutePath());
            String durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            int duration = durationMs == null ? 0 : (int) Math.round(Long.parseLong(durationMs) / 1000.0);
            if (duration < mMinDuration) {
                cancel(getString(R.string.record_video_too_short));
                return;
            }
            Bitmap frame = retriever.getFrameAtTime(0);
            File thumbnail = new File(AppDirectory.getMediaDirectory(), mVideoFile.getName() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(thumbnail)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            Intent result = new Intent();
            result.putExtra("video_path", mVideoFile.getAbsolutePath());
            result.putExtra("video_duration", duration);
            result.putExtra("thumbnail_path", thumbnail.getAbsolutePath());
            result.putExtra("thumbnail_width", frame.getWidth());
            result.putExtra("thumbnail_heigth", frame.getHeight());
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            cancel(getString(R.string.record_video_failed));
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void cancel(String reason) {
        setResult(RESULT_CANCELED, new Intent().putExtra("reason", reason));
        finish();
    }
}
