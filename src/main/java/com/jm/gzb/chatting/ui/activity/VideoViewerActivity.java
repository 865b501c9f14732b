package com.jm.gzb.chatting.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays a video: the local file when a path is given, else the URL.
 */
public class VideoViewerActivity extends AppCompatActivity {

    public static final String EXTRA_PATH = "EXTRA_PATH";
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";
    public static final String EXTRA_THUMBNAIL_PATH = "EXTRA_THUMBNAIL_PATH";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_SHOW_MENU = "EXTRA_SHOW_MENU";
    public static final String EXTRA_LOCAL_FILE = "EXTRA_LOCAL_FILE";

    public static void startActivity(Context context, String path, String url, String messageId, String thumbnailPath,
                                     String title, boolean showMenu) {
        startActivity(context, path, url, messageId, thumbnailPath, title, showMenu, false);
    }

    public static void startActivity(Context context, String path, String url, String messageId, String thumbnailPath,
                                     String title, boolean showMenu, boolean localFile) {
        Intent intent = new Intent(context, VideoViewerActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(EXTRA_THUMBNAIL_PATH, thumbnailPath);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SHOW_MENU, showMenu);
        intent.putExtra(EXTRA_LOCAL_FILE, localFile);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(path)) {
            videoView.setVideoPath(path);
        } else if (!TextUtils.isEmpty(url)) {
            videoView.setVideoURI(Uri.parse(url));
        } else {
            finish();
            return;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.start();
    }
}
