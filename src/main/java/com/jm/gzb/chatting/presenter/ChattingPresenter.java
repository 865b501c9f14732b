package com.jm.gzb.chatting.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.jm.gzb.R;
import com.jm.gzb.utils.ClipboardUtils;
import com.jm.gzb.utils.OpenUrlUtils;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.Log;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.message.entity.BaseMessage;
import com.jm.toolkit.manager.message.entity.FileMessage;
import com.jm.toolkit.manager.message.entity.RichTextMessage;
import com.jm.toolkit.manager.message.entity.TextMessage;
import com.jm.toolkit.manager.message.entity.VoiceMessage;
import com.jm.voiptoolkit.JMVoIPToolkit;
import com.velreren.gzb.system.AppDirectory;
import com.velreren.gzb.utils.GzbToastUtils;

import java.io.File;
import java.io.IOException;

/**
 * The chat with one session, as its message rows use it: the long-press menu, voice playback and
 * download, and online preview of files.
 */
public class ChattingPresenter {
    private static final String TAG = "ChattingPresenter";
    /**
     * The server's general config switch that lets files be previewed online.
     */
    public static final String CONFIG_ONLINE_PREVIEW = "enable_file_online_preview";

    private final Context mContext;
    private final String mSessionId;
    private MediaPlayer mMediaPlayer;
    private VoiceMessage mPlayingVoice;

    public ChattingPresenter(Context context, String sessionId) {
        mContext = context;
        mSessionId = sessionId;
    }

    /**
     * The type of the session's id: 0 a user, 1 a chat room, ...; -1 when unknown.
     */
    public int getSessionIdType() {
        return JMToolkit.instance().getSystemManager().getJidType(mSessionId);
    }

    /**
     * The long-press menu of a message: text and rich text can be copied.
     */
    public void handleMessageLongClick(final BaseMessage message) {
        final CharSequence text;
        if (message instanceof TextMessage) {
            text = ((TextMessage) message).getContent();
        } else if (message instanceof RichTextMessage) {
            text = ((RichTextMessage) message).buildContent();
        } else {
            return;
        }
        new AlertDialog.Builder(mContext)
                .setItems(new CharSequence[]{mContext.getString(R.string.copy)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardUtils.copyText(mContext, text);
                    }
                })
                .show();
    }

    /**
     * Files open in an online preview when the server's config allows it.
     */
    public boolean isOnlinePreviewEnable() {
        return JMToolkit.instance().getSystemManager().getGeneralConfig(CONFIG_ONLINE_PREVIEW, false);
    }

    /**
     * Asks the server for the file's preview page and opens it in the app's web page.
     */
    public void openOnlinePreview(FileMessage message) {
        JMToolkit.instance().getMessageManager().getFilePreviewUrl(message.getId(), message.getFileId(), new IJMCallback<String, JMResult>() {
            @Override
            public void onSuccess(String url) {
                OpenUrlUtils.openUrl(mContext, url, true);
            }

            @Override
            public void onError(JMResult result) {
                GzbToastUtils.show(mContext, R.string.request_fail, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * True while a call is running: video playback has to wait.
     */
    public boolean isOnCall() {
        return JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() != null;
    }

    /**
     * Plays the voice message from its downloaded copy (voice directory, "<id>.amr") or its own path;
     * it is PLAYING until it ends or another one starts.
     */
    public void playVoice(final VoiceMessage message) {
        stopVoice();
        File file = new File(AppDirectory.getVoiceDirectory(), message.getId() + ".amr");
        String path = file.exists() ? file.getAbsolutePath() : message.getPath();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVoice();
                }
            });
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e(TAG, "playVoice() " + e.getMessage());
            player.release();
            return;
        }
        mMediaPlayer = player;
        mPlayingVoice = message;
        message.setPlayStatus(VoiceMessage.PlayStatus.PLAYING);
    }

    private void stopVoice() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mPlayingVoice != null) {
            mPlayingVoice.setPlayStatus(VoiceMessage.PlayStatus.STOPPED);
            mPlayingVoice = null;
        }
    }

    /**
     * Downloads the voice file to the voice directory as "<id>.amr".
     */
    public void downloadVoiceFile(final VoiceMessage message) {
        File target = new File(AppDirectory.getVoiceDirectory(), message.getId() + ".amr");
        JMToolkit.instance().getMessageManager().downloadMessageFile(message.getId(), message.getFileId(), target.getAbsolutePath(), new IJMCallback<Void, JMResult>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onError(JMResult result) {
                GzbToastUtils.show(mContext, R.string.request_fail, Toast.LENGTH_SHORT);
            }
        });
    }
}
