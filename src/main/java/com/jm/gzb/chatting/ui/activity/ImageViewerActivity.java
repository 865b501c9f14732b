package com.jm.gzb.chatting.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.message.entity.BaseMessage;
import com.jm.toolkit.manager.message.entity.ImageMessage;
import com.velreren.gzb.utils.GzbToastUtils;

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

    /**
     * Shows the image of a message of the session, fetched by its id.
     */
    public static void showMessageImages(final Context context, String sessionId, String messageId) {
        JMToolkit.instance().getMessageManager().getMessageById(messageId, new IJMCallback<BaseMessage, JMResult>() {
            @Override
            public void onSuccess(BaseMessage message) {
                if (message instanceof ImageMessage) {
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(((ImageMessage) message).getUrl());
                    showUrlImages(context, urls, 0);
                }
            }

            @Override
            public void onError(JMResult result) {
                GzbToastUtils.show(context, result.getMessage(), Toast.LENGTH_SHORT);
            }
        });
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
