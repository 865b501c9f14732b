package com.jm.gzb.keda;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays a video stream full screen, over and over when asked to loop, with the watermark text
 * shown over it when the watermark is on.
 */
public class KDVideoPlayerActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_LOOP = "EXTRA_LOOP";
    public static final String EXTRA_WATERMARK_ON = "EXTRA_WATERMARK_ON";
    public static final String EXTRA_WATERMARK = "EXTRA_WATERMARK";

    public static void startActivity(Activity activity, String url, boolean loop, boolean waterMarkOn, String waterMark) {
        Intent intent = new Intent(activity, KDVideoPlayerActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_LOOP, loop);
        intent.putExtra(EXTRA_WATERMARK_ON, waterMarkOn);
        intent.putExtra(EXTRA_WATERMARK, waterMark);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        String waterMark = getIntent().getStringExtra(EXTRA_WATERMARK);
        if (getIntent().getBooleanExtra(EXTRA_WATERMARK_ON, false) && !TextUtils.isEmpty(waterMark)) {
            TextView mark = new TextView(this);
            mark.setText(waterMark);
            mark.setTextColor(0x33FFFFFF);
            mark.setRotation(-30);
            root.addView(mark, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        setContentView(root);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        final boolean loop = getIntent().getBooleanExtra(EXTRA_LOOP, false);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(loop);
            }
        });
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }
}
