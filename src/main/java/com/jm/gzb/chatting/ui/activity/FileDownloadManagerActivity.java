package com.jm.gzb.chatting.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jm.gzb.utils.ContextUtils;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.message.entity.BaseMessage;
import com.jm.toolkit.manager.message.entity.FileMessage;
import com.velreren.gzb.system.AppDirectory;

import java.io.File;

/**
 * Downloads a message's file into the file directory, showing the file's name and how the download
 * went.
 */
public class FileDownloadManagerActivity extends AppCompatActivity {

    public static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";

    private TextView mStatusView;

    public static void startActivity(Context context, String messageId) {
        Intent intent = new Intent(context, FileDownloadManagerActivity.class);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        ContextUtils.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatusView = new TextView(this);
        setContentView(mStatusView);
        JMToolkit.instance().getMessageManager().getMessageById(getIntent().getStringExtra(EXTRA_MESSAGE_ID), new IJMCallback<BaseMessage, JMResult>() {
            @Override
            public void onSuccess(BaseMessage message) {
                if (message instanceof FileMessage) {
                    download((FileMessage) message);
                }
            }

            @Override
            public void onError(JMResult result) {
                showStatus(result.getMessage());
            }
        });
    }

    private void download(final FileMessage message) {
        showStatus(message.getName());
        File target = new File(AppDirectory.getFileDirectory(), new File(message.getName()).getName());
        JMToolkit.instance().getMessageManager().downloadMessageFile(message.getId(), message.getFileId(), target.getAbsolutePath(), new IJMCallback<Void, JMResult>() {
            @Override
            public void onSuccess(Void result) {
                showStatus(message.getName() + "\n100%");
            }

            @Override
            public void onError(JMResult result) {
                showStatus(message.getName() + "\n" + result.getMessage());
            }
        });
    }

    private void showStatus(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusView.setText(text);
            }
        });
    }
}
