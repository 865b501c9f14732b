/*
 * Plays one local audio file full-screen and remembers where playback stopped. startActivity
 * passes a title, file path and message id. onCreate restores the saved position when the path
 * matches the last saved song, builds the views, reads the embedded cover, starts a 50 ms timer
 * and begins async playback. The timer copies the MediaPlayer position into the seek bar and start
 * label, pausing while the user drags. When a track ends, its state is reset and the same file is
 * prepared and started again after 300 ms. Audio-focus callbacks pause or resume through
 * clickPause and clickPlay, and finish saves currentPosition through LocalMusicUtils.
 */
package com.jm.gzb.chatting.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jakewharton.rxbinding3.view.RxView;
import com.jm.gzb.R;
import com.velreren.gzb.base.GzbBaseActivity;
import com.jm.gzb.data.LocalConfigs;
import com.jm.gzb.select.bean.SelectResult;
import com.jm.gzb.select.utils.SelectUtils;
import com.velreren.gzb.skin.SkinManager;
import com.velreren.gzb.view.GzbRecyclerBottomSheetDialog;
import com.jm.gzb.ui.dialog.JMDialogs;
import com.velreren.gzb.base.GzbToolbar;
import com.velreren.gzb.utils.FileManageUtils;
import com.jm.gzb.utils.LocalMusic.LocalMusicUtils;
import com.jm.gzb.utils.LocalMusic.LocalSong;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.Log;
import com.jm.toolkit.callbacks.IJMCallback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class PlayerActivity extends GzbBaseActivity {
    private static final String TAG = "PlayerActivity";
    private static final String PARAMS_TITLE = "PARAMS_TITLE";
    private static final String PARAMS_PATH = "PARAMS_PATH";
    private static final String PARAMS_MESSAGE_ID = "PARAMS_MESSAGE_ID";

    private TextView tvStart;
    private TextView tvEnd;
    private TextView tvSongSub;
    private TextView tvSongTitle;
    private MediaPlayer mediaPlayer;
    private boolean isSeekBarChanging;// 互斥变量，防止进度条与定时器冲突。
    private SeekBar seekBar;// 拖动条
    private Timer timer;// 计时器
    /**
     * Milliseconds: restored from the saved song in initIntent, refreshed by each timer tick,
     * zeroed on completion and written back by saveSong.
     */
    private int currentPosition;// 当前音乐播放的进度

    private ImageView playButton;
    private ConstraintLayout baseLayout;
    /**
     * Formats millisecond counts as elapsed minutes and seconds; UTC keeps the device offset out,
     * so 83000 gives "01:23".
     */
    private SimpleDateFormat format;
    private LocalSong localSong;
    private GzbToolbar toolbar;

    private AudioManager audioManager;
    /**
     * Created lazily in requestAudioFocus; its hasFocus flag reflects only the last focus callback
     * received.
     */
    private FocusChangeListener audioFocusChangeListener = null;

    private GzbRecyclerBottomSheetDialog mCallDialog;
    private myPhoneStateListener phoneStateListener;
    private ImageView imgMain;
    ObjectAnimator rotationAnim;
    /**
     * Last angle reported by the rotation animator, so a new animator continues from where the
     * cover stopped instead of jumping to 0; reset on completion.
     */
    float rotationAnimCurrentValue = 0.0F;
    /**
     * Cleared and rebuilt on each showMenu call, so items never accumulate across openings.
     */
    private List<GzbRecyclerBottomSheetDialog.BaseMenuItem> mMenuList = new ArrayList<>();

    /**
     * The three extras are read back in initIntent; play builds a File from the path before its
     * try block, so a null path throws there.
     */
    public static void startActivity(Context context, String title, String path, String messageId) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(PARAMS_TITLE, title);
        intent.putExtra(PARAMS_PATH, path);
        intent.putExtra(PARAMS_MESSAGE_ID, messageId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        // Must run before the toolbar and title are set, because those read localSong.
        initIntent();

        format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        mediaPlayer = new MediaPlayer();
        baseLayout = (ConstraintLayout) findViewById(R.id.baseLayout);
        toolbar = findViewById(R.id.toolbar);
        // Concatenating with an empty string shows the text "null" when no title extra was passed.
        toolbar.getTextLeftAction().setText(localSong.name + "");
        toolbar.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The more icon is only made visible for songs that came from a message, since only those
        // can be forwarded.
        if(!TextUtils.isEmpty(localSong.messageId)){
            toolbar.getImgRightAction().setVisibility(View.VISIBLE);
            toolbar.getImgRightAction().setImageResource(R.drawable.ic_icon_more);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.getImgRightAction().getDrawable().setTint(SkinManager.getInstance().getColor(R.color.color_maintext));
            }
        }

        // throttleFirst passes the first tap and drops any further taps in the next 2 seconds, so
        // a double tap opens the menu once.
        RxView.clicks(toolbar.getImgRightAction())
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) throws Exception {
                        showMenu();
                    }
                });

        imgMain = (ImageView) findViewById(R.id.imgMain);

        tvSongTitle = (TextView) findViewById(R.id.tvSongTitle);
        tvSongTitle.setText(localSong.name);

        tvSongSub = (TextView) findViewById(R.id.tvSongSub);

        tvStart = (TextView) findViewById(R.id.tvStart);
        tvStart.setText("00:00");

        tvEnd = (TextView) findViewById(R.id.tvEnd);

        seekBar = (SeekBar) findViewById(R.id.playSeekBar);
        seekBar.setOnSeekBarChangeListener(new MySeekBar());
        // The seek bar drawable is picked once here by the stored skin name.
        if (LocalConfigs.getSkin(this).equals("dark")) {
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.dark_song_seekbar_progress));
        } else {
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.song_seekbar_progress));
        }

        playButton = (ImageView) findViewById(R.id.playButton);
        playButton.setOnClickListener(new PlayListener());
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new myPhoneStateListener();
        // The listener only logs call-state changes; calls affect playback only through
        // audio-focus callbacks.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        audioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);

        loadingCover(localSong.path);

        // The timer starts before playback is prepared; its main-thread task tolerates that
        // because it only reads mediaPlayer after the null and isCompletion checks.
        initTimer();
        play();

        setUpSkin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume; requestAudioFocus returns early when the listener already
        // reports focus.
        requestAudioFocus();
    }

    /**
     * Asks for transient focus on the music stream; the granted result itself does not set
     * hasFocus, only later onAudioFocusChange callbacks do, so a later resume can request again.
     */
    public boolean requestAudioFocus() {
        if (audioFocusChangeListener == null) {
            audioFocusChangeListener = new FocusChangeListener();
        }

        if (audioFocusChangeListener.isHasFocus()) {
            Log.e(TAG, "requestAudioFocus fail! audioFocusChangeListener already has focus");
            return false;
        }

        int audioFocusRequestResult = audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (audioFocusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(TAG, "Audio focus request granted for STREAM_MUSIC streams");
            return true;
        } else {
            Log.e(TAG, "Audio focus request failed");
            return false;
        }
    }

    /**
     * Keeps the saved position only when the saved song has the same path. For example, saved path
     * A at 42000 ms and intent path A gives currentPosition 42000 and onPrepared seeks there;
     * intent path B creates a fresh LocalSong and clears the saved entry.
     */
    private void initIntent() {
        String path = getIntent().getStringExtra(PARAMS_PATH);
        localSong = LocalMusicUtils.getLastSong(this);
        if (localSong == null) {
            localSong = new LocalSong();
        } else if (!localSong.path.equals(path)) {
            localSong = new LocalSong();
            LocalMusicUtils.cleanLastSong(this);
        }
        // Read before the path, name and message id are overwritten with the intent's values.
        currentPosition = localSong.position;
        localSong.path = path;
        localSong.name = getIntent().getStringExtra(PARAMS_TITLE);
        localSong.messageId = getIntent().getStringExtra(PARAMS_MESSAGE_ID);
    }

    /**
     * Ticks every 50 ms on the Timer's own thread, which must not touch views, so each tick posts
     * the update to the main thread. Ticks are skipped while isSeekBarChanging is set so the
     * user's thumb is not pulled back mid-drag.
     */
    private void initTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() { // UI只有主线程可以控制改变，所以切换到主线程更新
                               if (!isSeekBarChanging) { // 当前进度条更新线程没有操作进度条情况下 才对进度条变化 ,防止与进度条冲突
                                   runOnWeakMainThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           // After completion the player is stopped and reset, so
                                           // its position is not read until onPrepared clears
                                           // isCompletion.
                                           if (mediaPlayer != null && !isCompletion) {// 播放音乐对进度条和音乐播放时间的控制
                                               currentPosition = mediaPlayer.getCurrentPosition();
                                               seekBar.setProgress(currentPosition);
                                               // 获取当前播放时间
                                               tvStart.setText(format.format(mediaPlayer.getCurrentPosition()) + "");
                                           }
                                       }
                                   });
                               }
                           }
                       }, 0, 50);
    }


    @Override
    protected void onDestroy() {
        // mediaPlayer is released and nulled here so timer updates already posted see null and
        // skip; finish has usually cancelled the timer already and cancelling again has no further
        // effect.
        mediaPlayer.release();
        timer.cancel();
        timer = null;
        mediaPlayer = null;
        if(rotationAnim != null){
            rotationAnim.cancel();
        }
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }

        if (audioManager != null && audioFocusChangeListener != null) {
            audioManager.abandonAudioFocus(audioFocusChangeListener);
        }
        super.onDestroy();
    }


    /**
     * Progress values are milliseconds, because onPrepared sets the bar's max to the track
     * duration.
     */
    public class MySeekBar implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags update the label here; programmatic progress set by the timer already
            // updates the label itself.
            if (fromUser == true) {
                tvStart.setText(format.format(seekBar.getProgress()) + "");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeekBarChanging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeekBarChanging = false;
            // The player seeks once when the finger lifts rather than on every drag step; clearing
            // the flag first lets timer ticks resume.
            mediaPlayer.seekTo(seekBar.getProgress());
        }
    }


    /**
     * True from onCompletion until the next onPrepared; clickPlay uses it to choose a full play()
     * over resuming with start().
     */
    boolean isCompletion;
    private void clickPause() {
        // Guards against focus callbacks or menu clicks that arrive while the activity is
        // finishing or after the player is nulled.
        if (!isDestroyed() && !isFinishing() && mediaPlayer != null) {
            playButton.setImageResource(R.drawable.icon_song_play);
            mediaPlayer.pause();
            if (rotationAnim != null) {
                rotationAnim.pause();
            }
        }
    }

    private void clickPlay() {
        if (!isDestroyed() && !isFinishing() && mediaPlayer != null) {
            Log.d(TAG, "clickPlay()");
            playButton.setImageResource(R.drawable.icon_song_pause);
            // A completed track is prepared again from its file; a paused one is resumed together
            // with its cover rotation.
            if (isCompletion) {
                play();
            } else {
                if (rotationAnim != null) {
                    rotationAnim.resume();
                }
                mediaPlayer.start();
            }
        }
    }

    /**
     * setDataSource needs the player idle, which holds for the new player from onCreate and after
     * mp.reset() in the completion handler.
     */
    private void play() {
        Log.d(TAG, "mPath:" + localSong.path);
        File media = new File(localSong.path);
        Log.d(TAG, media.getAbsolutePath());
        // If the file is missing nothing is prepared, so the duration label and seek bar keep
        // their initial state.
        if (media.exists()) {
            try {
                // 设置音频流类型
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // 加载多媒体文件
                mediaPlayer.setDataSource(media.getAbsolutePath());
                // 多媒体预加载
                mediaPlayer.prepareAsync();

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        isCompletion = false;
                        tvEnd.setText(format.format(mediaPlayer.getDuration()) + "");
                        tvStart.setText("00:00");
                        seekBar.setMax(mediaPlayer.getDuration());

                        playButton.setImageResource(R.drawable.icon_song_pause);
                        startObjectAnimatorAnim(imgMain);
                        mp.start();// 播放音乐
                        // Seeks to localSong.position once playback starts; after completion that
                        // is 0, so a replay starts from the beginning instead of the restored
                        // spot.
                        mp.seekTo(localSong.position);
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(final MediaPlayer mp) {
                        // 播放结束
                        Log.d(TAG, "播放完毕");
                        // Stops playback and resets all position state and the cover angle to
                        // zero; rotationAnim was created in onPrepared, so it is set when cancel
                        // is called.
                        mp.stop();

                        localSong.position = 0;
                        rotationAnim.cancel();
                        playButton.setImageResource(R.drawable.icon_song_play);
                        seekBar.setProgress(0);
                        imgMain.setRotation(0);
                        rotationAnimCurrentValue = 0;
                        currentPosition = 0;
                        isCompletion = true;

                        runOnWeakMainThread(new Runnable() {
                            @Override
                            public void run() {
                                tvStart.setText("00:00");
                            }
                        });
                        // After 300 ms the player is reset and play() prepares the same file
                        // again, and onPrepared starts it, so the track repeats until the user
                        // pauses or leaves.
                        runOnWeakMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mp.reset();
                                play();
                            }
                        }, 300);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(e);
            }
        }
    }

    /**
     * Registers each view with an attribute name and color resource through dynamicAddView so skin
     * changes recolor them.
     */
    public void setUpSkin() {
        dynamicAddView(baseLayout, "background", R.color.color_main_bg);
        dynamicAddView(tvSongTitle, "textColor", R.color.color_maintext);
        dynamicAddView(tvSongSub, "textColor", R.color.color_subtext);
        dynamicAddView(tvStart, "textColor", R.color.color_subtext);
        dynamicAddView(tvEnd, "textColor", R.color.color_subtext);
    }


    /**
     * Toggles by the player's own state: pauses while playing, otherwise resumes or replays.
     */
    private class PlayListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mediaPlayer.isPlaying()) {// 如果正在播放
                clickPause();
            } else { // 如果暂停
                clickPlay();
            }
        }
    }

    // 通话状态监听器
    private class myPhoneStateListener extends PhoneStateListener {

        /**
         * Only logs; the call state does not change playback here.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d(TAG, "onCallStateChanged()");
        }
    }

    /**
     * Rotates the cover from the last stored angle through one extra turn over 20 s, repeating
     * without end at a steady 18 degrees per second; starting at 90 runs 90 to 450. Each call
     * replaces rotationAnim, and onPrepared calls it after each preparation.
     */
    public void startObjectAnimatorAnim(View v) {
        Log.d(TAG, "startObjectAnimatorAnim()");
        /**
         * @param object 要操作的对象
         * @param property 要操作的属性，值
         * @param values float...values代表动画的过渡值
         * @return ObjectAnimator object
         */
        rotationAnim = ObjectAnimator.ofFloat(v, "rotation", rotationAnimCurrentValue, rotationAnimCurrentValue + 360);
        rotationAnim.setDuration(20000);
        rotationAnim.setStartDelay(0);

        /**
         * -1代表无限循环
         */
        rotationAnim.setRepeatCount(-1);
        //线性均匀效果，LinearInterpolator为匀速效果
        rotationAnim.setInterpolator(new LinearInterpolator());


        // 监听器
        rotationAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d(TAG, "onAnimationStart()");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "onAnimationEnd()");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d(TAG, "onAnimationCancel()");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.d(TAG, "onAnimationRepeat()");
            }
        });


        rotationAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Stores the current angle so startObjectAnimatorAnim after a re-prepare continues
                // from here.
                rotationAnimCurrentValue = (float) animation.getAnimatedValue();
            }
        });

        rotationAnim.start();

    }

    /**
     * Reads the embedded picture and, only when one exists, artist and album too; with no picture
     * the subtitle stays empty. A null artist with album "X" gives " X".
     */
    private void loadingCover(String mediaUri) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(mediaUri);
            byte[] picture = mediaMetadataRetriever.getEmbeddedPicture();
            if (picture == null) {
                return;
            }
            String album = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);  // 专辑
            String artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);  // 艺术家

            tvSongSub.setText((artist == null ? "" : artist) + " " + (album == null ? "" : album));

            Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length); // 从字节数组解码位图
            imgMain.setImageBitmap(bitmap);
        } catch (RuntimeException e) {
            Log.e(TAG, "loadingCover failed: " + e);
        } finally {
            try {
                // Released in finally so the retriever's resources are freed on both the success
                // and failure paths.
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                Log.e(TAG, "retriever release failed: " + e);
            }
        }
    }

    /**
     * Reuses one dialog and rebuilds its items on every call: forward only for songs with a
     * message id, then open with another app and cancel.
     */
    public void showMenu() {
        if (mCallDialog == null) {
            mCallDialog = new GzbRecyclerBottomSheetDialog(this);
        }
        mMenuList.clear();
        if(!TextUtils.isEmpty(localSong.messageId)){
            mMenuList.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.forward, R.color.black_ff000000, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    if (mCallDialog.isShowing()) {
                        mCallDialog.dismiss();
                    }
                    onForward(localSong.messageId);
                }
            }));
        }
        mMenuList.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.file_management_open_other, R.color.black_ff000000, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                if (mCallDialog.isShowing()) {
                    mCallDialog.dismiss();
                }
                // Pauses before handing the file to another app so both do not play at once.
                clickPause();
                FileManageUtils.openFileByTypeOnThirdApp(PlayerActivity.this,new File(localSong.path));

            }
        }));
        mMenuList.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.cancel, R.color.black_ff000000, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                if (mCallDialog.isShowing()) {
                    mCallDialog.dismiss();
                }
            }
        }));
        GzbRecyclerBottomSheetDialog.BottomSheetAdapter adapter = new GzbRecyclerBottomSheetDialog.BottomSheetAdapter(this, mMenuList);
        mCallDialog.setAdapter(adapter);
        if (mMenuList.size() != 0) {
            mCallDialog.show();
        }
    }

    /**
     * Opens the contact selection screen; the choice comes back through onActivityResult.
     */
    public void onForward(String messageId) {
        SelectUtils.showForTransmit(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        //选择结果回调
        if (requestCode == 5) {
            // Selections are read from the list SelectUtils keeps, not from the result intent.
            CopyOnWriteArrayList<SelectResult> selectResultList = SelectUtils.getSelectResult();
            showForwardFDialog(selectResultList);
        }

    }

    /**
     * Builds the title from the chosen names, each followed by a space, so "A" and "B" give "A B
     * ". Confirming forwards localSong.messageId to each selection's jid and then clears the
     * selection; cancelling leaves it untouched.
     */
    private void showForwardFDialog(final List<SelectResult> selectResults) {
        if (selectResults.isEmpty())
            return;
        StringBuffer nameTitleSb = new StringBuffer();
        for (SelectResult selectResult : selectResults) {
            nameTitleSb.append(selectResult.getName() + " ");
        }
        String title = String.format(getString(R.string.forward_send_to), nameTitleSb.toString());
        JMDialogs.showTextConfirmDialog(PlayerActivity.this, title, getResources().getString(R.string.message_list_file), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (selectResults != null && selectResults.size() > 0) {
                    List<String> sessions = new ArrayList<>();
                    for (SelectResult selectResult : selectResults) {
                        sessions.add(selectResult.getJid());
                    }
                    JMToolkit.instance().getMessageManager().forwardMessage(localSong.messageId, sessions, new IJMCallback<Void, JMResult>() {
                        @Override
                        public void onSuccess(Void aVoid) {
        
                        }
        
                        @Override
                        public void onError(JMResult jmResult) {
        
                        }
                    });

                }
                // Runs only on confirm, after the forward request has been issued.
                SelectUtils.clearSelectResult();
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

            }
        });
    }


    /**
     * Maps the gain codes to true and the loss codes to false, leaving other codes with the
     * previous value, then acts on the flag. Gaining focus resumes a stopped player and losing it
     * pauses; the can-duck loss also pauses rather than lowering volume.
     */
    private class FocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
        private boolean hasFocus;

        public boolean isHasFocus() {
            return hasFocus;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            // After onDestroy the player is null, so a late focus callback does nothing.
            if (mediaPlayer == null) {
                return;
            }
            Log.d(TAG, "focusChange-->" + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                    hasFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    hasFocus = false;
                    break;
                default:
                    break;
            }

            // clickPlay is only called when the player is not already playing, so a repeated gain
            // callback does not restart the rotation or the player.
            if (hasFocus) {
                if (!mediaPlayer.isPlaying()) {
                    clickPlay();
                }
            } else {
                clickPause();
            }
        }
    }

    /**
     * Stops further timer ticks so currentPosition stays fixed, then saves it before the activity
     * closes.
     */
    @Override
    public void finish() {
        if (timer != null) {
            timer.cancel();
        }
        saveSong();
        super.finish();
    }

    /**
     * Saves the position from the last timer tick, which is at most about 50 ms behind the player,
     * such as 42300 when playback is at 42317.
     */
    private void saveSong() {
        if (localSong != null) {
            localSong.position = currentPosition;
            LocalMusicUtils.saveLastSong(PlayerActivity.this, localSong);
        }
    }
}
