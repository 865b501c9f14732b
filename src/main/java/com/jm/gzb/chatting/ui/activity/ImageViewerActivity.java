package com.jm.gzb.chatting.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Shows images from URLs one at a time, starting at the given index; a tap shows the next one.
 */
public class ImageViewerActivity extends AppCompatActivity {

    public static final String EXTRA_URLS = "EXTRA_URLS";
    public static final String EXTRA_INDEX = "EXTRA_INDEX";

    private ArrayList<String> mUrls;
    private int mIndex;
    private ImageView mImageView;

    public static void showUrlImages(Context context, ArrayList<String> urls, int index) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_INDEX, index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        if (mUrls == null || mUrls.isEmpty()) {
            finish();
            return;
        }
        mIndex = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_INDEX, 0), mUrls.size() - 1));
        mImageView = new ImageView(this);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIndex = (mIndex + 1) % mUrls.size();
                show();
            }
        });
        setContentView(mImageView);
        show();
    }

    private void show() {
        Glide.with(this).load(mUrls.get(mIndex)).into(mImageView);
    }
}
