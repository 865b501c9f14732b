/*
 * Runs the screen for a one-to-one VoIP call. It either places a new outgoing call or adopts the
 * call the SIP call manager already holds, then fills in the peer's name and avatar and wires the
 * hang-up, mute, speaker, video, dial pad and more-menu controls. Video display rests on two
 * pieces of shared state: the bit mask mVideoFlags, which records whether local, remote and shared
 * video are open, and the String tags on the small and big renderers, which record which stream
 * each renderer currently shows. setupVideo, switchVideo and openShareVideo rebind streams by
 * reading and rewriting those tags, then refresh avatars and camera buttons from them. Call
 * progress arrives through @Subscribe handlers and IVideoCallback methods, and several of them
 * finish the hosting activity. A once-a-second loop watches the received audio sequence number and
 * raises a connection warning with a tone when five stalled ticks are counted.
 */
package com.jm.gzb.call.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.jm.pushtoolkit.utils.VibrateUtils;
import com.jakewharton.rxbinding3.view.RxView;
import com.jm.gbox.ui.TVScreenCodeActivity;
import com.jm.gzb.R;
import com.jm.gzb.base.GzbBaseFragment;
import com.jm.gzb.call.presenter.CallPresenter;
import com.jm.gzb.call.ui.ICallView;
import com.jm.gzb.call.ui.activity.CallActivity;
import com.jm.gzb.call.ui.adapter.MoreAdapter;
import com.jm.gzb.call.utils.AudioFilePlayer;
import com.jm.gzb.call.utils.CallOutTask;
import com.jm.gzb.call.utils.LazyLock;
import com.jm.gzb.chatting.ui.activity.ChattingActivity;
import com.jm.gzb.conf.ui.activity.ConfActivity;
import com.jm.gzb.conf.utils.ConfMenuUtils;
import com.jm.gzb.data.UserConfigs;
import com.jm.gzb.main.presenter.BackgroundPresenter;
import com.velreren.gzb.view.GzbRecyclerBottomSheetDialog;
import com.jm.gzb.ui.view.DialerCallBarNew;
import com.jm.gzb.ui.view.DigitsEditText;
import com.velreren.gzb.view.DragRelativeLayout;
import com.jm.gzb.ui.view.DtmfCallDialpadForInCall;
import com.jm.gzb.ui.view.GzbChronometer;
import com.jm.gzb.ui.view.TextImageButton;
import com.jm.gzb.utils.DialingFeedback;
import com.jm.pushtoolkit.utils.GzbAlertUtil;
import com.velreren.gzb.utils.GzbToastUtils;
import com.velreren.gzb.utils.LanguageUtils;
import com.jm.gzb.utils.OrgTools.CompositeInfoController;
import com.jm.gzb.utils.OrgTools.TargetValue;
import com.jm.gzb.utils.SensorManager;
import com.jm.gzb.utils.glide.GlideUtils;
import com.jm.toolkit.JMErrorCode;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.Log;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.localcontacts.entity.LocalContact;
import com.jm.toolkit.manager.login.event.ConnectionEvent;
import com.jm.toolkit.manager.misc.entity.ExtendedUserInfo;
import com.velreren.gzb.bean.ShowMode;
import com.jm.toolkit.manager.organization.entity.TenementAttribute;
import com.jm.toolkit.manager.organization.entity.VCard;
import com.jm.toolkit.manager.organization.entity.VCardAttribute;
import com.jm.toolkit.manager.publicaccount.entity.PublicAccount;
import com.jm.voiptoolkit.JMVoIPToolkit;
import com.jm.voiptoolkit.NativeSipPhone;
import com.jm.voiptoolkit.entity.CallAction;
import com.jm.voiptoolkit.entity.CallInfo;
import com.jm.voiptoolkit.entity.CallNumber;
import com.jm.voiptoolkit.entity.CallState;
import com.jm.voiptoolkit.entity.SharedVideoState;
import com.jm.voiptoolkit.entity.SipPhoneCall;
import com.jm.voiptoolkit.entity.VideoState;
import com.jm.voiptoolkit.event.CallEvents;
import com.jm.voiptoolkit.event.CameraDisconnectedEvent;
import com.jm.voiptoolkit.event.VoIPSpeakOnChangedEvent;
import com.jm.voiptoolkit.listener.IVideoCallback;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.renderer.SurfaceViewRenderer;

/**
 * Implements the dial-bar, more-menu adapter, DTMF dialog, dial-key, click, video-callback and
 * call-view interfaces, so every widget, the video engine and the presenter call back into this
 * single fragment instance.
 */
public class InCallFragment extends GzbBaseFragment implements DialerCallBarNew.OnDialActionListener,
        MoreAdapter.AdapterInterface,
        GzbDtmfDialogFragment.OnDtmfListener, DtmfCallDialpadForInCall.OnDialKeyListener, View.OnClickListener,
        IVideoCallback,
        ICallView {

    /**
     * Each field is taken from LazyLock.getInstance() and used as a debounce gate: a caller checks
     * isLocked(), returns early while it is locked, and otherwise calls lock(ms). Remote-area taps
     * lock for 500 ms, and recording toggles and video-button taps lock for 1000 ms.
     */
    private LazyLock mRemoteClickLazyLock = LazyLock.getInstance();
    private LazyLock mRecordLazyLock = LazyLock.getInstance();
    private LazyLock mVideoLazyLock = LazyLock.getInstance();

    /**
     * Created in onCreate and set to null at the end of onDestroy. startRecordScreen and
     * stopRecordScreen call it without a null check, so they must only run between those two
     * callbacks.
     */
    private CallPresenter mPresenter;

    /**
     * Selectors passed to setupVideo to choose the local or remote branch; only their distinctness
     * matters.
     */
    private static final int TYPE_LOCAL_VIDEO = 10001;
    private static final int TYPE_REMOTE_VIDEO = 10002;
    /**
     * Keys of the argument Bundle, written by the newInstance factories and read back in onCreate.
     */
    private static final String CALLEE_NUMBER = "CALLEE_NUMBER";
    private static final String CALL_INFO = "CALL_INFO";

    private static final String IS_VIDEO_SUPPORTED = "IS_VIDEO_SUPPORTED";
    private static final String AUTO_SHOW_VIDEO = "AUTO_SHOW_VIDEO";
    private static final String SHOW_REMOTE_VIDEO = "SHOW_REMOTE_VIDEO";
    private static final String SHOW_SLIDE_VIDEO = "SHOW_SLIDE_VIDEO";
    private static final String IS_CALL_OUT = "IS_CALL_OUT";
    /**
     * Besides choosing the warning text, these values are stored as tags on the warning TextView
     * and on the probe tone player, so later calls can tell which kind of warning is showing or
     * playing.
     */
    public static final String CONNERROR_TYPE_LOCAL = "CONNERROR_TYPE_LOCAL";
    public static final String CONNERROR_TYPE_OPPOSITE = "CONNERROR_TYPE_OPPOSITE";

    /**
     * The peer's number and profile. It comes from the arguments, is replaced by the current
     * call's extended number info when a call already exists, and is completed in place by the
     * profile lookup in loadUserInfo.
     */
    private CallNumber mCallNumber;

    /**
     * CallInfo as JSON. When it is non-empty on an outgoing call, the call is placed with a
     * Replaces header built from it instead of a plain call. After connection it also enables the
     * delayed auto-start of remote video or slides.
     */
    private String mCallInfo;

    private TextView mTvCallState;
    private TextView mCallNameText;
    private ImageView mAvatarView;

    private ImageView iv_small_video_avatar;

    private DialingFeedback mDialFeedback;
    /**
     * Root layout that lets the small video window be dragged; it also owns the drag helper used
     * to slide that window back or reposition it on rotation.
     */
    private DragRelativeLayout mDragLayout;

    RecyclerView recyclerConfControl;
    /**
     * Background of the more-menu popup. While it is VISIBLE, setupBottomOperationBar and the
     * auto-hide runnable return at once, so the bottom bar never animates away beneath an open
     * menu.
     */
    View confInfoPopWinBg;

    private GzbChronometer mChronometer;

    /**
     * Set from the arguments. It gates enabling the video button and whether remote or shared
     * video already running on the call is restored in setupViewsStatus.
     */
    private boolean mIsVideoSupported;
    private boolean mIsCallOut;  // 是否外呼
    private boolean mAutoShowVideo;  // 是否自动显示视频
    private boolean isRemoteVideo;  //  自动显示 对端视频
    private boolean isRemoteSlide;  //  自动显示 对端分享
    /**
     * Changed only at the end of the hide and show animations and by the delayed landscape hide,
     * so during a 300 ms animation it still reports the previous state.
     */
    private boolean isBottomOperationBarHidden;
    private ConstraintLayout dialpad_layout;
    private DigitsEditText mNumEditText;
    private DtmfCallDialpadForInCall mDtmfDialPad;
    private Animation mEnterAnimation;
    private Animation mExitAnimation;
    private TextImageButton mBtnVideo;
    private TextImageButton btn_hang_up;//挂断
    private TextImageButton btn_mute;//静音
    private TextImageButton speaker_btn;//免提
    /**
     * The small window and the big area each carry a renderer whose tag (LOCAL_VIDEO_TAG,
     * REMOTE_VIDEO_TAG or null) is the only record of which stream it shows; the share renderer is
     * tracked by its visibility instead.
     */
    private ConstraintLayout cl_small_video;
    private RelativeLayout rl_big_video;
    private SurfaceViewRenderer sr_small_video;
    private SurfaceViewRenderer sr_big_video;
    private SurfaceViewRenderer sr_share_video;

    private RelativeLayout clOperationBar;
    private RelativeLayout rl_share_video;
    private LinearLayout mllOperation;
    private TextView mTextFps;
    private TextView mConnErrorTips;

    /**
     * Cached in onCreate for onKeyDown, which routes the volume keys to the voice-call stream.
     */
    private AudioManager mAudioManager = null;
    /**
     * Half the difference between the screen's pixel height and width, applied as the start and
     * end margin of the button row in landscape. For example, a 1080 by 2340 display gives |2340 −
     * 1080| / 2 = 630.
     */
    private int operationBarMargin = 0;

    private ImageView iv_switch_video;
    private ImageView iv_top_switch_camera;

    private MoreAdapter moreAdapter;
    private TextImageButton mBtnMore;

    // Screen recording
    private MediaProjection mMediaProjection;

    // Proximity management
    private SensorManager mProximityManager;

    private OrientationEventListener mOrientationEventListener;
    /**
     * Coarse rotation bucket 0 to 3 produced by the orientation listener; the values 1 and 3 make
     * onConfigurationChanged hide the bar while big video is shown.
     */
    private int mDeviceOrientation;

    /**
     * Local-window margin and size in pixels, read from dimension resources in initViews.
     */
    private int mDipEndPx;
    private int mDipWidthPx;
    private int mDipHeightPx;
    /**
     * Bit mask of the open video streams. Each stream owns one nibble: shared video bits 8 to 11,
     * remote 4 to 7, local 0 to 3. The helpers below can then set or clear one stream without
     * touching the others. For example, opening local and then remote gives 0x00ff, and closing
     * local leaves 0x00f0.
     */
    private int mVideoFlags = 0;

    /**
     * Each mask covers all four bits of its nibble, and the isXxxOpen checks require every one of
     * those bits to be set.
     */
    private int SHARE_VIDEO_ENABLE = 0x0f00;
    private int REMOTE_VIDEO_ENABLE = 0x00f0;
    private int LOCAL_VIDEO_ENABLE = 0x000f;

    /**
     * These six helpers change only mVideoFlags. The matching renderer and layout work is done
     * separately by setupVideo, openShareVideo and the close methods, so callers must update the
     * flag and the views themselves, usually flag first.
     */
    private void onShareVideoOpen() {
        mVideoFlags |= SHARE_VIDEO_ENABLE;
    }

    private void onShareVideoClose() {
        mVideoFlags &= ~SHARE_VIDEO_ENABLE;
    }

    private void onRemoteVideoOpen() {
        mVideoFlags |= REMOTE_VIDEO_ENABLE;
    }

    private void onRemoteVideoClose() {
        mVideoFlags &= ~REMOTE_VIDEO_ENABLE;
    }

    private void onLocalVideoOpen() {
        mVideoFlags |= LOCAL_VIDEO_ENABLE;
    }

    private void onLocalVideoClose() {
        mVideoFlags &= ~LOCAL_VIDEO_ENABLE;
    }

    /**
     * 左下角视频的初始位置
     */
    private int left, top;

    /**
     * 获取 左下角视频的初始值，用于拖动还原时使用
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Records the small window's position on the first layout pass where the window is shown
        // while both stored coordinates are still zero; setSmallVideoVisible later slides the
        // window back to this spot. A window really laid out at (0,0) is sampled again on every
        // pass.
        @Override
        public void onGlobalLayout() {
            if (left == 0 && top == 0 && cl_small_video.isShown()) {
                left = cl_small_video.getLeft();
                top = cl_small_video.getTop();
            }
        }
    };


    /**
     * Compares the masked value with the whole mask, so only a fully set nibble counts as open;
     * the open and close helpers only ever set or clear whole nibbles.
     */
    private boolean isShareVideoOpen() {
        return SHARE_VIDEO_ENABLE == (mVideoFlags & SHARE_VIDEO_ENABLE);
    }

    private boolean isRemoteVideoOpen() {
        return REMOTE_VIDEO_ENABLE == (mVideoFlags & REMOTE_VIDEO_ENABLE);
    }

    private boolean isLocalVideoOpen() {
        return LOCAL_VIDEO_ENABLE == (mVideoFlags & LOCAL_VIDEO_ENABLE);
    }

    /**
     * Leaves CALL_INFO, SHOW_REMOTE_VIDEO and SHOW_SLIDE_VIDEO unset, so onCreate reads null and
     * false for them, an outgoing call is placed plainly, and no remote stream is auto-started on
     * connect.
     */
    public static InCallFragment newInstance(CallNumber calleeNumber, boolean isCallOut, boolean isSupportVideo, boolean autoShowVideo) {
        InCallFragment fragment = new InCallFragment();
        Bundle args = new Bundle();
        args.putParcelable(CALLEE_NUMBER, calleeNumber);
        args.putBoolean(IS_CALL_OUT, isCallOut);
        args.putBoolean(IS_VIDEO_SUPPORTED, isSupportVideo);
        args.putBoolean(AUTO_SHOW_VIDEO, autoShowVideo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the CallInfo JSON and two flags choosing which remote stream is auto-started one second
     * after connection; when both flags are true, slides win over video.
     */
    public static InCallFragment newInstance(CallNumber calleeNumber, String callInfo, boolean isCallOut, boolean isSupportVideo, boolean autoShowVideo,
                                             boolean isRemoteVideo, boolean isRemoteSlide) {
        InCallFragment fragment = new InCallFragment();
        Bundle args = new Bundle();
        args.putParcelable(CALLEE_NUMBER, calleeNumber);
        args.putBoolean(IS_CALL_OUT, isCallOut);
        args.putString(CALL_INFO, callInfo);
        args.putBoolean(IS_VIDEO_SUPPORTED, isSupportVideo);
        args.putBoolean(AUTO_SHOW_VIDEO, autoShowVideo);
        args.putBoolean(SHOW_REMOTE_VIDEO, isRemoteVideo);
        args.putBoolean(SHOW_SLIDE_VIDEO, isRemoteSlide);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the launch arguments before any view exists; getActivity() must be non-null here for
     * the audio manager lookup. The packet monitor loop starts now, before any call is placed, but
     * it only counts stalls once a call reaches CONFIRMED.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new CallPresenter(this);
        // Must run here because onViewCreated calls canDetectOrientation on the listener created
        // by this method.
        initOrientation();
        if (getArguments() != null) {
            mCallNumber = getArguments().getParcelable(CALLEE_NUMBER);
            mCallInfo = getArguments().getString(CALL_INFO);
            mIsVideoSupported = getArguments().getBoolean(IS_VIDEO_SUPPORTED);
            mIsCallOut = getArguments().getBoolean(IS_CALL_OUT);
            mAutoShowVideo = getArguments().getBoolean(AUTO_SHOW_VIDEO);
            isRemoteVideo = getArguments().getBoolean(SHOW_REMOTE_VIDEO);
            isRemoteSlide = getArguments().getBoolean(SHOW_SLIDE_VIDEO);
        }
        mAudioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        startOppositeMonitor();
    }

    /**
     * In the fragment lifecycle, onAttach runs before onCreate, so on the first attach mPresenter
     * is still null and the guarded attach call is skipped.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mPresenter != null) {
            mPresenter.attach(this);
        }
    }

    /**
     * Detaches the presenter when the fragment leaves its activity; after onDestroy the field is
     * null and the guard skips the call.
     */
    public void onDetach() {
        super.onDetach();
        if (mPresenter != null) {
            mPresenter.detach();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container; initViews later finds every widget through
        // getView().
        return inflater.inflate(R.layout.gzb_fragment_video_incall_7_5, container, false);
    }

    /**
     * Order matters here: initViews must bind every widget first, because call placement,
     * loadUserInfo, setupViewsStatus and setupListener all use those fields.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // With no current call, this fragment starts a new one, but only for outgoing calls. When
        // a call already exists, it is adopted, and its number info replaces the number passed in
        // the arguments.
        if (JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() == null) {
            if (mIsCallOut) {
                // Without call info, the call goes through the audio permission request. With call
                // info, the JSON is parsed into CallInfo and the call is placed with a Replaces
                // header, and any exception from parsing or placing is caught and printed.
                if (TextUtils.isEmpty(mCallInfo)) {
                    makeCall();
                } else {
                    try {
                        makeCallWithHeader(mCallNumber, JSON.parseObject(mCallInfo, CallInfo.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            mCallNumber = JMVoIPToolkit.instance().getSipCallManager().getCurrentCall().getCallNumberExtInfo();
        }

        // Profile lookup and view setup run for new and adopted calls alike.
        loadUserInfo();
        setupViewsStatus();
        setupListener();

        // The orientation listener is enabled only when the sensor can report orientation.
        if (mOrientationEventListener.canDetectOrientation()) {
            Log.d(TAG, "Can detect orientation");
            mOrientationEventListener.enable();
        } else {
            Log.d(TAG, "Cannot detect orientation");
            mOrientationEventListener.disable();
        }
    }

    /**
     * FLAG_SHOW_WHEN_LOCKED lets the call screen appear over the lock screen. Proximity tracking
     * is refreshed on each resume because it depends on whether any video stream is open.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }

        Window win = getActivity().getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        win.setAttributes(params);

        updateTrackingProximity();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Teardown order: first stop the packet monitor and fps timers so no tick runs against a dying
     * view, then close remote and shared renderers, unregister listeners, release both tone
     * players and turn speaker mode off if the call is gone. Finally drop the video callback, the
     * proximity tracker and the presenter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mDragLayout != null) {
            mDragLayout.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }

        stopOppositeMonitor();
        stopFps();
        // Set to null only after stopFps has removed it from the shared handler.
        timerRunnable = null;

        // closeRemoteVideo runs whenever remote or shared video is open, but closeShareVideo runs
        // only for shared video.
        if (isRemoteVideoOpen() || isShareVideoOpen()) {
            closeRemoteVideo();
            if (isShareVideoOpen()) {
                closeShareVideo();
            }
        }

        JMToolkit.instance().unregisterListener(this);
        JMVoIPToolkit.instance().unregisterListener(this);
        if (mFilePlayer != null) {
            mFilePlayer.stop();
            mFilePlayer = null;
        }
        if (mSipStateProbePlayer != null) {
            mSipStateProbePlayer.stop();
            mSipStateProbePlayer = null;
        }
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
        // Speaker mode is switched off only when no call remains; a call that outlives this screen
        // keeps its audio route.
        if (JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() == null) {
            Log.i(TAG, "onDestroy, and hangFree(false)");
            hangFree(false);
        }
        Log.e("InCallFragment", "removeView()");

        // Pairs with addVideoCallback in setupListener.
        JMVoIPToolkit.instance().getSipCallManager().removeVideoCallback(this);
        stopTrackingProximity();
        mPresenter = null;

    }


    /**
     * Mute and speaker toggle from the Boolean stored in each button's tag; a missing tag counts
     * as off, so the first tap turns the mode on.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.btn_hang_up) {
            hangUp();
        } else if (view.getId() == R.id.btn_mute) {
            Object tag = btn_mute.getTag();
            boolean mute = true;
            if (tag instanceof Boolean) {
                mute = !(Boolean) tag;
            }
            mute(mute);
        } else if (view.getId() == R.id.speaker_btn) {
            Object tag = speaker_btn.getTag();
            boolean speaker = true;
            if (tag instanceof Boolean) {
                speaker = !(Boolean) tag;
            }
            hangFree(speaker);
        } else if (view.getId() == R.id.ib_back) {
            Log.i(TAG, "user click minimize button");
            // Minimizes to the floating window only when a number and a current call exist; the
            // cast assumes the host is CallActivity.
            if (mCallNumber != null && JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() != null) {
                ((CallActivity) getActivity()).showFloatingWindowAndFinish();
            }
        } else if (view.getId() == R.id.btn_msg) {
            if (mCallNumber != null && mCallNumber.getUserId() != null) {
                ChattingActivity.startActivity(getContext(), mCallNumber.getUserId());
            }
        } else if (view.getId() == R.id.btn_video) {

            // After each accepted tap, a one-second lock drops repeated taps. A tap while offline
            // shows a network toast and returns before taking the lock.
            if (mVideoLazyLock.isLocked()) {
                return;
            }

            if (!JMToolkit.instance().getLoginManager().isConnected()) {
                GzbToastUtils.show(getActivity(), R.string.dial_number_network_error, Toast.LENGTH_SHORT);
                return;
            }
            // Outside preview mode, the tap asks for the camera permission unless local video is
            // already flagged open. In preview mode, it closes local video if frames are being
            // sent. cameraGranted turns preview mode on, so taps alternate between opening and
            // closing the camera.
            if (!JMVoIPToolkit.instance().getSipCallManager().isPreviewMode()) {
                if (!isLocalVideoOpen()) {
                    requestCameraPermission();
                }
            } else {
                if (JMVoIPToolkit.instance().getSipCallManager().isLocalVideoSending()) {
                    closeLocalVideo();
                }
            }
            mVideoLazyLock.lock(1000);
        }
    }


    /**
     * Volume keys adjust the voice-call stream rather than the media stream. The headset hook
     * hangs up straight on the SIP manager without going through hangupCall, so mHangupBySelf
     * stays false. Always returns true, so every key passed here counts as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI);
        } else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            JMVoIPToolkit.instance().getSipCallManager().hangupCall();
        }
        return true;
    }

    /**
     * Builds a KeyEvent only to map the key code to its digit through getNumber(); for example,
     * KEYCODE_5 yields '5'. The digit is appended to the name text and sent as DTMF.
     */
    private void dialkeyPressed(int keyCode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        mCallNameText.append(String.valueOf(event.getNumber()));
        JMVoIPToolkit.instance().getSipCallManager().sendDtmf(String.valueOf(event.getNumber()));
    }


    /**
     * A callId of -1 means nothing is sent and no feedback tone is played.
     */
    public void OnDtmf(int callId, int keyCode, int dialTone) {

        if (callId != -1) {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            char nbr = event.getNumber();
            JMVoIPToolkit.instance().getSipCallManager().sendDtmf(String.valueOf(nbr));
            mDialFeedback.giveFeedback(dialTone);
        }
    }

    /**
     * Plays the key's feedback tone before sending the digit.
     */
    public void onTrigger(int keyCode, int dialTone) {
        mDialFeedback.giveFeedback(dialTone);
        dialkeyPressed(keyCode);
    }

    /**
     * The tag written here is what onClick reads to pick the next speaker state, so the tag and
     * the pressed look always change together. The null check covers the time before initViews has
     * bound the button.
     */
    private void updateSpeakerButtonUI(boolean pressed) {

        if (speaker_btn != null) {
            speaker_btn.setTag(pressed);
            if (pressed) {
                speaker_btn.setStatus(TextImageButton.STATUS_PRESSED);
            } else {
                speaker_btn.setStatus(TextImageButton.STATUS_NORMAL);
            }
        }
    }

    /**
     * Mutes in two places, the call object's flag and the microphone, then mirrors the state in
     * the button's look and its tag. With no call, only the microphone is muted.
     */
    public void mute(boolean isMuteMode) {
        Log.i(TAG, "user click mute, isMuteMode: " + isMuteMode);
        if (JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() != null) {
            JMVoIPToolkit.instance().getSipCallManager().getCurrentCall().setMuted(isMuteMode);
        }
        JMVoIPToolkit.instance().getSipCallManager().setMicMute(isMuteMode);
        if (isMuteMode) {
            btn_mute.setStatus(TextImageButton.STATUS_PRESSED);
        } else {
            btn_mute.setStatus(TextImageButton.STATUS_NORMAL);
        }
        btn_mute.setTag(isMuteMode);
    }

    /**
     * When the SIP manager refuses the switch, this returns false and leaves the button untouched,
     * so the button only ever shows a mode the manager accepted.
     */
    public boolean hangFree(boolean isSpeakerMode) {
        Log.i(TAG, "hangFree, isSpeakerMode: " + isSpeakerMode);
        if (!JMVoIPToolkit.instance().getSipCallManager().setSpeakerMode(isSpeakerMode)) {
            Log.e(TAG, "hangFree 操作失败");

            return false;
        }

        updateSpeakerButtonUI(isSpeakerMode);
        return true;
    }

    public void hangUp() {
        hangupCall();
    }


    /**
     * Entering preview mode here makes the next video-button tap close the camera. If shared
     * slides are open and the small window does not already show local video, the streams are
     * swapped so the camera ends up in the small window.
     */
    @Override
    public void cameraGranted() {
        if (openLocalVideo()) {
            JMVoIPToolkit.instance().getSipCallManager().setPreviewMode(true);
            if (isShareVideoOpen() && !Objects.equals(sr_small_video.getTag(), LOCAL_VIDEO_TAG)) {
                switchVideo();
            }
        }
    }

    /**
     * Reached after makeCall's audio permission request succeeds. A CallOutTask is created and
     * attached only when none exists. A false return from its makeCall is handled like a network
     * failure: the local warning tip is shown and the failure tone is played.
     */
    @Override
    public void audioGranted() {
        super.audioGranted();
        mTvCallState.setVisibility(View.VISIBLE);
        mTvCallState.setText(getString(R.string.dial_number_calling));

        if (CallOutTask.instance() == null) {
            CallOutTask callTask = new CallOutTask();
            CallOutTask.attach(callTask);
        }
        if (!CallOutTask.instance().makeCall(mCallNumber)) {
            Log.e(TAG, "makeCall failed");
            onMakeCallFailedForNetworkReason();
        }
    }

    /**
     * 权限被禁止
     */
    @Override
    public void audioDenied() {
        super.audioDenied();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangupCall();
            }
        };
    }


    /**
     * A call with direction 1 vibrates for 100 ms on connect. The chronometer starts from the
     * call's connected time, so a reopened screen shows the real elapsed duration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CallEvents.CallConnectedEvent event) {
        Log.d(TAG, "onEvent(CallEvents.CallConnectedEvent event)");
        SipPhoneCall call = JMVoIPToolkit.instance().getSipCallManager().getCurrentCall();
        if (call != null) {
            Log.d(TAG, "onEvent(CallEvents.CallConnectedEvent event) -> call != null");
            if (call.getCallDirection() == 1) {
                VibrateUtils.vibrate(getActivity(), 100);
            }
            enableChronometer(call.getConnectedTime());
        }

        // Meeting calls with a serial number open the conference control screen after one second
        // and close this window. Other calls enable the video button, and for a takeover call
        // (non-empty mCallInfo) the chosen remote stream is started one second later.
        if (event.isMeetingCall() && !TextUtils.isEmpty(event.getConfSerialNumber())) {
            runOnMainThreadSafety(new Runnable() {
                @Override
                public void run() {
                    ConfActivity.startConfControlActivity(getContext(), event.getConfSerialNumber());
                    InCallFragment.this.closeWindow();
                }
            }, 1000);
        } else {
            if (mIsVideoSupported) {
                mBtnVideo.setStatus(TextImageButton.STATUS_NORMAL);
            }

            if (!TextUtils.isEmpty(mCallInfo) && getView() != null) {
                if (isRemoteSlide) {
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onRemoteSlidesStart();
                        }
                    }, 1000);
                } else if (isRemoteVideo) {
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onRemoteVideoStart();
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * Simulates a video-button tap one second later; the getView check skips it if the view has
     * been destroyed meanwhile.
     */
    private void autoShowLocalVideo() {
        runOnMainThreadSafety(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    onClick(mBtnVideo);
                }
            }
        }, 1000);
    }

    /**
     * Runs one second later. After remote video is bound, an open share makes remote move into the
     * small window so the slides keep the main area. Otherwise, when big video or the share view
     * is showing and the bar is visible, the bar is hidden.
     */
    private void autoShowRemoteVideo() {
        runOnMainThreadSafety(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    setupVideo(TYPE_REMOTE_VIDEO, true);
                    // 分享视频
                    if (isShareVideoOpen() && !Objects.equals(sr_small_video.getTag(), REMOTE_VIDEO_TAG)) {
                        switchVideo();
                    } else {
                        if (!(sr_big_video.getTag() == null &&
                                rl_share_video.getVisibility() == View.GONE)) {
                            // 自动
                            if (clOperationBar.getVisibility() == View.VISIBLE) {
                                setupBottomOperationBar(true, true);
                            }
                        }
                    }
                }
            }
        }, 1000);
    }

    /**
     * Delays opening the share view by one second and skips it if the view is gone by then.
     */
    private void autoShowShareVideo() {
        runOnMainThreadSafety(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    openShareVideo();
                }
            }
        }, 1000);
    }

    /**
     * Creates a call object only for a hangup that happens before the SIP manager holds any call.
     * It has id 0, direction 1, cancel action, identical start and end times and state
     * REQUEST_TERMINATED with code 503, and it is passed straight to BackgroundPresenter rather
     * than posted.
     */
    private void tryGenDisconnectedEvent() {
        // 没有当前通话时，生成一条已取消的通话记录事件
        if (JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() == null) {
            long now = System.currentTimeMillis();
            SipPhoneCall call = new SipPhoneCall(0);
            call.setCallNumber(mCallNumber);
            call.setCallDirection(1);
            call.setCallAction(CallAction.TYPE_CALL_CANCEL);
            call.setStartTime(now);
            call.setEndTime(now);
            CallEvents.CallDisconnectedEvent newEvent = new CallEvents.CallDisconnectedEvent(call,
                    CallState.REQUEST_TERMINATED, 503, "");
            BackgroundPresenter.instance().onEvent(newEvent);
        }
    }

    /**
     * A background call-out failure gets the same tip and tone as a failed makeCall.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CallOutTask.CallFailedEvent event) {
        Log.e(TAG, "onEvent(CallOutTask.CallFailedEvent event)");
        onMakeCallFailedForNetworkReason();
    }

    /**
     * A REQUEST_TIMEOUT disconnect leaves the window open, and every other state closes it. The
     * disconnect tone plays unless hangupCall set mHangupBySelf.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CallEvents.CallDisconnectedEvent event) {

        if (event.getCallState() != CallState.REQUEST_TIMEOUT) {
            closeWindow();
        }
        if (!mHangupBySelf) {
            playCallDisconnectedTone();
        }
    }

    /**
     * Stops ringing and vibration before closing, so neither outlives the window.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CallEvents.HangupEvent event) {
        GzbAlertUtil.getInstance().stopRingAndVibrate();
        closeWindow();
    }

    /**
     * Device code 2 is shown as speaker on, and any other code as off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VoIPSpeakOnChangedEvent event) {
        Log.d(TAG, "VoIPSpeakOnChangedEvent, device: " + event.getDevice());
        boolean pressed = false;
        if (event.getDevice() == 2) {
            pressed = true;
        }
        updateSpeakerButtonUI(pressed);
    }

    /**
     * A successful login clears the stall counter, so stalls counted during the outage cannot
     * trigger the warning right after reconnecting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionEvent event) {
        if (event.getCode() == JMErrorCode.LOGIN_SUCCESS) {
            Log.d(TAG, "onEvent(ConnectionEvent event) -> JMErrorCode.LOGIN_SUCCESS");
            errorMediaPktTimes = 0;
        }
    }


    /**
     * 摄像头断开时关闭本地视频
     *
     * @param cameraDisconnectedEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraDisconnectedEvent(CameraDisconnectedEvent cameraDisconnectedEvent) {
        // With no call there is nothing to close, so the event is ignored.
        if (JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() == null) {
            Log.d(TAG, "onCameraDisconnectedEventk() " +
                    "JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() == null");
            return;
        }
        if (JMVoIPToolkit.instance().getSipCallManager().isLocalVideoSending()) {
            // 关闭本地视频
            closeLocalVideo();
        }
    }

    /**
     * The failure player is created once and reused by later failures. Nothing happens while the
     * fragment has no activity.
     */
    private void onMakeCallFailedForNetworkReason() {
        if (getActivity() != null) {
            if (mFilePlayer == null) {
                mFilePlayer = new AudioFilePlayer(getActivity(), "du.wav");
            }
            showConnErrorTips(CONNERROR_TYPE_LOCAL);
            mFilePlayer.play();
        }
    }


    /**
     * Only asks for audio permission; the call itself is placed in audioGranted.
     */
    private void makeCall() {
        Log.e(TAG, "makeCall()");
        requestAudioPermission();
    }

    /**
     * Builds the SIP Replaces header value callId;to-tag=T;from-tag=F from the CallInfo, for
     * example abc;to-tag=t1;from-tag=f1, so the new call replaces the dialog with those
     * identifiers. Exceptions reach the caller.
     */
    public void makeCallWithHeader(CallNumber mCallNumber, CallInfo mCallInfo) throws Exception {
        Log.d(TAG, "makeCall()");
        try {
            String value = mCallInfo.getCallId() + ";to-tag=" +
                    mCallInfo.getToTag() + ";from-tag=" + mCallInfo.getFromTag();

            Log.d(TAG, "makeCall()->value:" + value);
            JMVoIPToolkit.instance().getSipCallManager().makeCallWithHeader(mCallNumber, "Replaces", value);
        } catch (Exception e) {
            throw e;
        }


    }

    private boolean isDigitalNumber() {
        if (TextUtils.isDigitsOnly(mCallNumber.getCallNumber())
                && (TextUtils.isEmpty(mCallNumber.getUserId())
                || mCallNumber.getUserId().contains("@localcontact"))) {
            return true;
        }

        return false;
    }

    /**
     * The dial pad is shown for plain digit numbers or numbers whose attribute is telephone.
     */
    private void showDialPad() {
        if (isDigitalNumber() || TextUtils.equals("telephone", mCallNumber.getNumberAttrId())) {
            dialpad_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the pad only for plain digit numbers on incoming calls; outgoing calls keep it.
     */
    private void hideDialPad() {
        if (isDigitalNumber() && !mIsCallOut) {
            dialpad_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back from the name to the raw number only when the show mode is SHOW; otherwise the
     * name line is hidden. Plain digit numbers get the generic contact icon instead of a loaded
     * avatar.
     */
    private void showUserInfo() {
        if (!TextUtils.isEmpty(mCallNumber.getUserName())) {
            mCallNameText.setText(mCallNumber.getUserName());
        } else {
            if (mCallNumber.getShowMode().equals(ShowMode.SHOW.getName())) {
                mCallNameText.setText(mCallNumber.getCallNumber());
            } else {
                mCallNameText.setVisibility(View.GONE);
            }
        }

        if (isDigitalNumber()) {
            mAvatarView.setImageResource(R.drawable.ic_icon_tongxunlu);
        } else {
            GlideUtils.loadSmallImage(getActivity(), mCallNumber.getUserAvatar(), mAvatarView, true, R.drawable.gzb_icon_default_circle_user);
        }
    }

    /**
     * Skips the lookup when id, avatar and name are all present, but still shows the pad for
     * telephone numbers. Otherwise the key is the current call's caller uid when one exists, and
     * the dialed number when not.
     */
    private void loadUserInfo() {
        if (mCallNumber == null) {
            return;
        }
        if (!TextUtils.isEmpty(mCallNumber.getUserId()) && !TextUtils.isEmpty(mCallNumber.getUserAvatar()) && !TextUtils.isEmpty(mCallNumber.getUserName())) {

            if (TextUtils.equals(mCallNumber.getNumberAttrId(), "telephone")) {
                showDialPad();
            }
            return;
        }

        String key = mCallNumber.getCallNumber();
        if (JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() != null) {
            String uid = JMVoIPToolkit.instance().getSipCallManager().getCurrentCall().getCallerUid();
            if (!TextUtils.isEmpty(uid)) {
                key = uid;
            }
        }
        // Both callbacks move to the main thread before touching views or mCallNumber.
        JMToolkit.instance().getMiscDataManager().getUserInfoByNumber(key,
                new IJMCallback<ExtendedUserInfo, JMResult>() {
                    @Override
                    public void onSuccess(final ExtendedUserInfo result) {
                        runOnMainThreadSafety(new Runnable() {

                            @Override
                            public void run() {

                                Object o = result.getExtObject();
                                // A matched VCard also decides which of its attributes the number
                                // is: the SIP account, the mobile, or a matching tenant extension
                                // attribute, whose tenant id is stored too. The break leaves only
                                // the inner loop, so a match in a later tenant overwrites an
                                // earlier one.
                                if (o instanceof VCard) {  // 账号
                                    VCard vCard = (VCard) o;
                                    mCallNumber.setUserId(vCard.getJid());
                                    mCallNumber.setUserAvatar(vCard.getThumbnailAvatarUrl());
                                    mCallNumber.setUserName(vCard.getName());

                                    // 判断是 sipAccount、mobile 还是其他号码
                                    if (TextUtils.equals(mCallNumber.getCallNumber(), vCard.getSipAccount())) {
                                        mCallNumber.setNumberAttrId("sipAccount");
                                    } else if (TextUtils.equals(mCallNumber.getCallNumber(), vCard.getMobile())) {
                                        mCallNumber.setNumberAttrId("mobile");
                                    } else {
                                        List<TenementAttribute> tenements = vCard.getTenementList();
                                        for (TenementAttribute tenement : tenements) {
                                            List<VCardAttribute> attrs = tenement.getExtAttrs();
                                            for (VCardAttribute attr : attrs) {
                                                if (TextUtils.equals(attr.getValue(), mCallNumber.getCallNumber())) {
                                                    mCallNumber.setNumberTid(tenement.getTid());
                                                    mCallNumber.setNumberAttrId(attr.getId());
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    hideDialPad();
                                } else if (o instanceof LocalContact) {   // 本地联系人
                                    LocalContact localContact = (LocalContact) o;
                                    mCallNumber.setUserId(localContact.getCid());
                                    mCallNumber.setUserName(localContact.getName());
                                    showDialPad();
                                } else if (o instanceof PublicAccount) {   // 公众号
                                    PublicAccount pa = (PublicAccount) o;
                                    mCallNumber.setUserId(pa.getJid());
                                    mCallNumber.setUserName(pa.getName());
                                    hideDialPad();
                                }

                                // Runs after every branch, including results of another type, so
                                // the name and avatar reflect whatever was filled in.
                                showUserInfo();
                            }
                        });
                    }

                    @Override
                    public void onError(JMResult error) {
                        Log.e(TAG, "on getUserInfoByNumber error:" + error);
                        runOnMainThreadSafety(new Runnable() {

                            @Override
                            public void run() {
                                showDialPad();
                            }
                        });

                    }
                });
    }


    /**
     * Plays the failure tone for call setup errors; it is created on demand and stopped in
     * onDestroy.
     */
    private AudioFilePlayer mFilePlayer;
    /**
     * Plays the connection-warning tone. Its tag holds the warning type, which the typed
     * stopConnErrorMp3 checks before stopping it.
     */
    private AudioFilePlayer mSipStateProbePlayer;

    /**
     * Set only by hangupCall; read on disconnect to skip the peer-hangup tone.
     */
    private boolean mHangupBySelf;

    /**
     * Rebuilds the whole call UI from the current call, so a screen reopened mid-call restores
     * mute, speaker, video and timer state. The video button starts disabled and is enabled only
     * for a CONFIRMED call with video support. Shared, local and remote video are then restored in
     * that order.
     */
    private void setupViewsStatus() {
        mBtnVideo.setStatus(TextImageButton.STATUS_DISABLED);
        SipPhoneCall currentCall = JMVoIPToolkit.instance().getSipCallManager().getCurrentCall();
        if (currentCall != null) {
            if (currentCall.isMuted()) {
                btn_mute.setStatus(TextImageButton.STATUS_PRESSED);
            } else {
                btn_mute.setStatus(TextImageButton.STATUS_NORMAL);
            }
            Log.i(TAG, "initData, to set speakerMode");
            hangFree(JMVoIPToolkit.instance().getSipCallManager().isSpeakerMode());

            VideoState videoState = currentCall.getVideoState();
            SharedVideoState sharedVideoState = currentCall.getSharedVideoState();

            // Remote and shared video are restored only when this fragment was created with video
            // support.
            boolean isHadShareVideo = mIsVideoSupported && sharedVideoState == SharedVideoState.SLIDES_START;
            boolean isHadRemoteVideo = mIsVideoSupported && videoState == VideoState.VIDEO_START;

            closeVideo();

            if (isHadShareVideo) {
                updateSlidesVideoInfo(true);
                onShareVideoOpen();
                autoShowShareVideo();
                clOperationBar.setBackgroundColor(getResources().getColor(R.color.operation_background));
            } else {
                updateSlidesVideoInfo(false);
            }

            if (mIsVideoSupported && currentCall.getCallState() == CallState.CONFIRMED) {
                mBtnVideo.setStatus(TextImageButton.STATUS_NORMAL);
            } else {
                mBtnVideo.setStatus(TextImageButton.STATUS_DISABLED);
            }

            // A camera that is still sending is replayed into the small window instead of being
            // restarted.
            if (JMVoIPToolkit.instance().getSipCallManager().isLocalVideoSending()) {
                Log.i(TAG, "isPreviewMode, call replayLocalVideoPreView");
                clOperationBar.setBackgroundColor(getResources().getColor(R.color.operation_background));
                onLocalVideoOpen();
                replayLocalVideoPreView();
                mBtnVideo.setStatus(TextImageButton.STATUS_PRESSED);
            }

            if (isHadRemoteVideo) {
                clOperationBar.setBackgroundColor(getResources().getColor(R.color.operation_background));
                onRemoteVideoOpen();
                autoShowRemoteVideo();
            }

            if (currentCall.getCallState() == CallState.CALLING || currentCall.getCallState() == CallState.EARLY) {
                mTvCallState.setVisibility(View.VISIBLE);
                mTvCallState.setText(getString(R.string.dial_number_calling));
            }

            if (currentCall.getCallState() == CallState.CONFIRMED) {
                enableChronometer(currentCall.getConnectedTime());
            }
        }
        showUserInfo();

        // Z-order: the big renderer stays below the window content, the small one is a media
        // overlay above it, and the button row is brought to the front so the controls stay
        // tappable over video.
        sr_big_video.setZOrderOnTop(false);
        sr_big_video.setZOrderMediaOverlay(false);
        sr_small_video.setZOrderOnTop(false);
        sr_small_video.setZOrderMediaOverlay(true);
        mllOperation.bringToFront();

        if (moreAdapter != null) {
            moreAdapter.setRecordViewStatus();
        }
    }

    private void updateSlidesVideoInfo(boolean b) {
    }

    /**
     * The chronometer base is set to now, and the elapsed offset is the server timestamp minus the
     * connected time, so the shown duration follows the server clock. For example, 65,000 ms
     * starts the display at 1:05.
     */
    private void enableChronometer(long callConnectedTime) {
        mTvCallState.setText(getString(R.string.call_calling));

        mChronometer.setVisibility(View.VISIBLE);
        mChronometer.setBase(SystemClock.elapsedRealtime());
        long elapsed = JMToolkit.instance().getSystemManager().getServerTimestamp() - callConnectedTime;
        mChronometer.setMsElapsed(elapsed);
        mChronometer.start();
    }

    /**
     * Registers with both toolkits so their callbacks and events reach this fragment; onDestroy
     * unregisters both.
     */
    private void setupListener() {
        JMVoIPToolkit.instance().registerListener(this);
        JMToolkit.instance().registerListener(this);

        getViewById(getView(), R.id.ib_back).setOnClickListener(this);
        mDtmfDialPad.setOnDialKeyListener(this);
        mDtmfDialPad.setOnDialKeyListener(this);
        mBtnVideo.setOnClickListener(this);
        btn_hang_up.setOnClickListener(this);
        btn_mute.setOnClickListener(this);
        speaker_btn.setOnClickListener(this);

        JMVoIPToolkit.instance().getSipCallManager().addVideoCallback(this);

        // Shared by the small and top camera buttons. Each switch also resets the small renderer's
        // layout adjustment.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JMVoIPToolkit.instance().getSipCallManager().switchCamera();
                resetSmallVideoRendererRotation();
            }
        };
        iv_switch_video.setOnClickListener(clickListener);
        iv_top_switch_camera.setOnClickListener(clickListener);

        // Tapping the small renderer or its container swaps the small and big streams.
        sr_small_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchVideo();
            }
        });

        cl_small_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchVideo();
            }
        });

        sr_small_video.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickSurfaceViewRenderer(sr_small_video);
                return true;
            }
        });

        // Taps on the big or share area are debounced for 500 ms. A tap first closes an open
        // more-menu; otherwise it toggles the bottom bar with auto-hide.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mRemoteClickLazyLock.isLocked()) {
                    return;
                }
                mRemoteClickLazyLock.lock(500);

                if (confInfoPopWinBg != null && confInfoPopWinBg.getVisibility() == View.VISIBLE) {
                    showPopWin(false);
                } else {
                    setupBottomOperationBar(!isBottomOperationBarHidden, true);
                }

            }
        };

        rl_big_video.setOnClickListener(onClickListener);
        sr_big_video.setOnClickListener(onClickListener);
        rl_share_video.setOnClickListener(onClickListener);
        sr_share_video.setOnClickListener(onClickListener);

        // Long-pressing the big renderer opens the menu only while no slides are shared. Returning
        // false in that case leaves the long press unhandled.
        sr_big_video.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!isShareVideoOpen()) {
                    onLongClickSurfaceViewRenderer(sr_big_video);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Swaps the streams between the small and big renderers, using their tags as the source of
     * truth. Both tags are read, then cleared, and both images are wiped before rebinding. For
     * example, small LOCAL and big REMOTE become big LOCAL and small REMOTE. A side with no stream
     * stays empty, and the big container is hidden when it ends up empty.
     */
    private void switchVideo() {

        Object smallVideoTag = sr_small_video.getTag();
        Object bigVideoTag = sr_big_video.getTag();

        sr_small_video.setTag(null);
        sr_big_video.setTag(null);

        sr_small_video.clearImage();
        sr_big_video.clearImage();

        if (Objects.equals(smallVideoTag, LOCAL_VIDEO_TAG)) {
            // After the reset above, the tag is null here, so the old binding is always released
            // before the other renderer is bound.
            if (sr_small_video.getTag() == null) {
                JMVoIPToolkit.instance().getSipCallManager().unbindVideoView(sr_small_video);
            }
            JMVoIPToolkit.instance().getSipCallManager().bindLocalVideoView(sr_big_video);
            sr_big_video.setTag(LOCAL_VIDEO_TAG);
        }

        if (Objects.equals(smallVideoTag, REMOTE_VIDEO_TAG)) {
            if (sr_small_video.getTag() == null) {
                JMVoIPToolkit.instance().getSipCallManager().unbindVideoView(sr_small_video);
            }
            JMVoIPToolkit.instance().getSipCallManager().bindVideoView(mSSRC, sr_big_video);
            sr_big_video.setTag(REMOTE_VIDEO_TAG);
        }

        if (Objects.equals(bigVideoTag, REMOTE_VIDEO_TAG)) {
            if (sr_big_video.getTag() == null) {
                JMVoIPToolkit.instance().getSipCallManager().unbindVideoView(sr_big_video);
            }
            JMVoIPToolkit.instance().getSipCallManager().bindVideoView(mSSRC, sr_small_video);
            sr_small_video.setTag(REMOTE_VIDEO_TAG);
        }

        if (Objects.equals(bigVideoTag, LOCAL_VIDEO_TAG)) {
            if (sr_big_video.getTag() == null) {
                JMVoIPToolkit.instance().getSipCallManager().unbindVideoView(sr_big_video);
            }
            JMVoIPToolkit.instance().getSipCallManager().bindLocalVideoView(sr_small_video);
            sr_small_video.setTag(LOCAL_VIDEO_TAG);
        }


        if (sr_big_video.getTag() == null) {
            rl_big_video.setVisibility(View.GONE);
        } else {
            rl_big_video.setVisibility(View.VISIBLE);

        }

        // With no big video and no share, the bar must stay visible: it is shown without auto-hide
        // if it is gone, and otherwise its pending hide is cancelled. When a big or share view
        // shows, a fresh 10-second auto-hide is scheduled.
        if (sr_big_video.getTag() == null && rl_share_video.getVisibility() == View.GONE) {
            if (clOperationBar.getVisibility() == View.GONE) {
                setupBottomOperationBar(false, false);
            } else {
                clOperationBar.removeCallbacks(hideBottomOperationBarAction);
            }
        } else {
            clOperationBar.removeCallbacks(hideBottomOperationBarAction);
            clOperationBar.postDelayed(hideBottomOperationBarAction, 10 * 1000);
        }


        setupCallVideoAvatar();
        setupCameraSwitchButton();
    }

    /**
     * Order: mark the hangup as self-made before hanging up, so the disconnect event skips the
     * tone; detach the call-out task; record a cancelled call if no call object exists yet; then
     * hang up and close the window.
     */
    private void hangupCall() {
        Log.i(TAG, "user click the hangup call button");
        mHangupBySelf = true;
        CallOutTask.detach();
        tryGenDisconnectedEvent();
        JMVoIPToolkit.instance().getSipCallManager().hangupCall();
        closeWindow();
    }

    /**
     * Closes only the streams whose flags are set.
     */
    private void closeVideo() {
        if (isLocalVideoOpen()) {
            closeLocalVideo();
        }

        if (isRemoteVideoOpen()) {
            closeRemoteVideo();
        }

        if (isShareVideoOpen()) {
            closeShareVideo();
        }
    }

    /**
     * Screen size in pixels, captured once in initViews for the landscape margin.
     */
    private int widthPixels;
    private int heightPixels;

    /**
     * Must run after onCreateView, because every lookup goes through getView(). It also computes
     * the landscape margin and loads animations, feedback tones and the more-menu adapter.
     */
    private void initViews() {
        mDipEndPx = getResources().getDimensionPixelSize(R.dimen.local_video_margin_end);
        mDipWidthPx = getResources().getDimensionPixelSize(R.dimen.local_video_width);
        mDipHeightPx = getResources().getDimensionPixelSize(R.dimen.local_video_height);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;

        operationBarMargin = Math.abs(heightPixels - widthPixels) / 2;

        mProximityManager = new SensorManager(getContext());

        clOperationBar = (RelativeLayout) getViewById(getView(), R.id.cl_operation_bar);
        mConnErrorTips = (TextView) getViewById(getView(), R.id.textConnErrorTips);
        mEnterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.gzb_enter_alpha);
        mExitAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.gzb_exit_alpha);


        if (mDialFeedback == null) {
            mDialFeedback = new DialingFeedback(getActivity(), false);
        }
        // resume() is called on every view creation, including when the feedback object is reused.
        mDialFeedback.resume();

        mDragLayout = (DragRelativeLayout) getViewById(getView(), R.id.baseLayout);
        iv_switch_video = (ImageView) getViewById(getView(), R.id.iv_switch_video);
        iv_top_switch_camera = (ImageView) getViewById(getView(), R.id.iv_top_switch_camera);
        mChronometer = (GzbChronometer) getViewById(getView(), R.id.conf_ctrl_chronometer);
        mChronometer.setText(R.string.hang_up);

        mTvCallState = (TextView) getViewById(getView(), R.id.tvCallState);
        mCallNameText = (TextView) getViewById(getView(), R.id.callee_name);
        mAvatarView = (ImageView) getViewById(getView(), R.id.callee_avatar);
        iv_small_video_avatar = (ImageView) getViewById(getView(), R.id.iv_small_video_avatar);

        dialpad_layout = (ConstraintLayout) getViewById(getView(), R.id.dialpad_layout);
        mDtmfDialPad = (DtmfCallDialpadForInCall) getViewById(getView(), R.id.dialPad);
        mNumEditText = (DigitsEditText) getViewById(getView(), R.id.num_input2);
        mBtnVideo = (TextImageButton) getViewById(getView(), R.id.btn_video);
        btn_hang_up = (TextImageButton) getViewById(getView(), R.id.btn_hang_up);
        btn_mute = (TextImageButton) getViewById(getView(), R.id.btn_mute);
        speaker_btn = (TextImageButton) getViewById(getView(), R.id.speaker_btn);


        sr_small_video = (SurfaceViewRenderer) getViewById(getView(), R.id.sr_small_video);
        cl_small_video = (ConstraintLayout) getViewById(getView(), R.id.cl_small_video);

        // Returns false, so nothing is consumed and clicks and long clicks on the small renderer
        // still fire.
        sr_small_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Lets the drag layout capture and move the small window container.
        mDragLayout.addCapturedView(R.id.cl_small_video);

        rl_big_video = (RelativeLayout) getViewById(getView(), R.id.rl_big_video);
        sr_big_video = (SurfaceViewRenderer) getViewById(getView(), R.id.sr_big_video);

        rl_share_video = (RelativeLayout) getViewById(getView(), R.id.rl_share_video);
        sr_share_video = (SurfaceViewRenderer) getViewById(getView(), R.id.sr_share_video);
        mllOperation = (LinearLayout) getViewById(getView(), R.id.llOperation);

        mTextFps = (TextView) getViewById(getView(), R.id.textFps);
        // 获取 左下角视频的初始值，用于拖动还原时使用
        mDragLayout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        mBtnMore = (TextImageButton) getViewById(getView(), R.id.btn_more);

        // Each click on More toggles the popup based on its background's current visibility.
        RxView.clicks(mBtnMore).throttleFirst(0, TimeUnit.SECONDS).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit unit) throws Exception {
                Log.d(TAG, "imgSwitchCamera click()");
                if (confInfoPopWinBg.getVisibility() == View.GONE) {
                    showPopWin(true);
                } else {
                    showPopWin(false);
                }
            }
        });


        recyclerConfControl = (RecyclerView) getViewById(getView(), R.id.recyclerConfControl);
        // The adapter reports item taps back through onClickConfControlBtn.
        moreAdapter = new MoreAdapter(null, this);
        moreAdapter.setAdapterInterface(this);
        recyclerConfControl.setLayoutManager(moreAdapter.getLayoutManager(getContext()));
        recyclerConfControl.setItemAnimator(null);
        recyclerConfControl.setHasFixedSize(false);
        recyclerConfControl.setAdapter(moreAdapter);

        confInfoPopWinBg = getViewById(getView(), R.id.confInfoPopWinBg);

        if (getView() != null) {
            // A finger lift reaching the root view closes the more-menu; returning false leaves
            // the event unconsumed.
            getView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showPopWin(false);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Fills the fps label with random numbers each second, in the same two-line layout the real
     * statistics use, for example "42,   17, 0.25%".
     */
    private void testShowFps() {
        mTextFps.setVisibility(View.VISIBLE);

        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                int i1 = (int) (Math.random() * 100);
                int i2 = (int) (Math.random() * 100);
                int i3 = (int) (Math.random() * 100);
                int i4 = (int) (Math.random() * 100);

                String text = String.format(Locale.US, "%2d, %4d, %.2f%%\n%2d, %4d, %.2f%%", i1, i2, 0.25d, i3, i4, 0.25d);
                mTextFps.setText(text);

                handler.postDelayed(this, 1000);

            }
        });
    }

    @Override
    public String getClassName() {
        return "InCallFragment";
    }

    /**
     * Hides the floating window before finishing, so neither outlives the call; the cast assumes
     * the host is CallActivity.
     */
    private void closeWindow() {
        if (getActivity() != null) {
            ((CallActivity) getActivity()).hideFloatingWindow();
            getActivity().finish();
        }
    }

    public void startTrackingProximity() {
        if (mProximityManager != null) {
            mProximityManager.startTracking();
        }
    }

    public void stopTrackingProximity() {
        if (mProximityManager != null) {
            mProximityManager.stopTracking();
        }
    }

    /**
     * The proximity tracker runs only while no video stream is flagged open.
     */
    private void updateTrackingProximity() {
        if (!isRemoteVideoOpen() && !isShareVideoOpen() && !isLocalVideoOpen()) {
            startTrackingProximity();
        } else {
            stopTrackingProximity();
        }
    }


    /**
     * Offline, this only shows a toast. Otherwise, when remote video is open but not in the small
     * window, local moves to the big area and remote to the small window before the share view
     * opens. That frees the main area for the slides.
     */
    private void openShareVideo() {
        if (!JMToolkit.instance().getLoginManager().isConnected()) {
            GzbToastUtils.show(getActivity(), R.string.dial_number_network_error, Toast.LENGTH_SHORT);
            return;
        }
        runOnMainThreadSafety(new Runnable() {
            @Override
            public void run() {
                if (isRemoteVideoOpen() && !Objects.equals(sr_small_video.getTag(), REMOTE_VIDEO_TAG)) {
                    Object smallVideoTag = sr_small_video.getTag();
                    Object bigVideoTag = sr_big_video.getTag();

                    sr_small_video.setTag(null);
                    sr_big_video.setTag(null);

                    sr_small_video.clearImage();
                    sr_big_video.clearImage();

                    if (Objects.equals(smallVideoTag, LOCAL_VIDEO_TAG)) {
                        if (sr_small_video.getTag() == null) {
                            JMVoIPToolkit.instance().getSipCallManager().unbindVideoView(sr_small_video);
                        }
                        JMVoIPToolkit.instance().getSipCallManager().bindLocalVideoView(sr_big_video);
                        sr_big_video.setTag(LOCAL_VIDEO_TAG);
                    }

                    if (Objects.equals(bigVideoTag, REMOTE_VIDEO_TAG)) {
                        if (sr_big_video.getTag() == null) {
                            JMVoIPToolkit.instance().getSipCallManager().unbindVideoView(sr_big_video);
                        }
                        JMVoIPToolkit.instance().getSipCallManager().bindVideoView(mSSRC, sr_small_video);
                        sr_small_video.setTag(REMOTE_VIDEO_TAG);
                    }

                    setupCallVideoAvatar();
                    setupCameraSwitchButton();
                }
                showShareVideo();
            }
        });

    }

    /**
     * Beauty filtering is requested only on four listed device brands, matched case-insensitively,
     * and then only when the user setting enables it; every other brand gets false.
     */
    private boolean canBeApplyBeauty() {
        if ("XIAOMI".compareToIgnoreCase(Build.BRAND) == 0 ||
                "REDMI".compareToIgnoreCase(Build.BRAND) == 0 ||
                "HUAWEI".compareToIgnoreCase(Build.BRAND) == 0 ||
                "HONOR".compareToIgnoreCase(Build.BRAND) == 0) {
            return UserConfigs.isBeautyEnabled(getContext());
        }
        return false;
    }

    /**
     * Always returns true. The flag is set before setupVideo, so setupVideo's background and
     * proximity decisions already see local video as open.
     */
    private boolean openLocalVideo() {

        onLocalVideoOpen();
        setupVideo(TYPE_LOCAL_VIDEO, true);

        return true;
    }

    /**
     * Stops slide rendering and hides the share view; the fps display keeps running while local
     * video is open. If remote video was pushed into the small window for the share, it is swapped
     * back to the big area. The bar is then shown.
     */
    private void closeShareVideo() {
        JMVoIPToolkit.instance().getSipCallManager().showRemoteSlides(mSSRC, false, sr_share_video);
        rl_share_video.setVisibility(View.GONE);
        sr_share_video.setKeepScreenOn(false);
        sr_share_video.setVisibility(View.GONE);
        if (!isLocalVideoOpen()) {
            stopFps();
        }

        if (!isLocalVideoOpen() && isRemoteVideoOpen() && Objects.equals(sr_small_video.getTag(), REMOTE_VIDEO_TAG)) {
            switchVideo();
        }
        if (sr_big_video.getTag() == null) {
            rl_big_video.setVisibility(View.GONE);
        } else {
            rl_big_video.setVisibility(View.VISIBLE);
        }
        updateTrackingProximity();
        setupBottomOperationBar(false, true);
    }

    /**
     * Does not clear the remote flag. onRemoteVideoStop clears it before calling here, while
     * onDestroy and onRemoteVideoStatus call with the flag still set.
     */
    private void closeRemoteVideo() {
        setupVideo(TYPE_REMOTE_VIDEO, false);
        if (!isLocalVideoOpen()) {
            stopFps();
        }
        updateTrackingProximity();
        setupBottomOperationBar(false, true);
    }

    /**
     * Clears the flag before setupVideo, so the closing branch sees local video as closed when it
     * sets the background and proximity.
     */
    public void closeLocalVideo() {
        onLocalVideoClose();
        Log.i(TAG, "closeLocalVideo");
        mBtnVideo.setStatus(TextImageButton.STATUS_NORMAL);
        setupVideo(TYPE_LOCAL_VIDEO, false);
    }

    /**
     * Centers the share renderer, keeps the screen on and has the SIP manager render the mSSRC
     * slides into it. A visible bar is hidden right away.
     */
    public void showShareVideo() {

        sr_share_video.setLayoutParams(getRemoteWindowParams());
        rl_share_video.setVisibility(View.VISIBLE);
        sr_share_video.setVisibility(View.VISIBLE);
        sr_share_video.setKeepScreenOn(true);

        mChronometer.bringToFront();

        sr_share_video.setZOrderOnTop(false);
        sr_share_video.setZOrderMediaOverlay(false);

        JMVoIPToolkit.instance().getSipCallManager().showRemoteSlides(mSSRC, true, sr_share_video);
        resetbigVideoRendererRotation();
        startFps();
        updateTrackingProximity();
        if (clOperationBar.getVisibility() == View.VISIBLE) {
            setupBottomOperationBar(true, true);
        }
    }


    /**
     * Hiding the small window also slides it back to the spot recorded by the layout listener. In
     * landscape, the stored left and top are passed swapped, matching the swap done on rotation.
     * Nothing is restored while either stored coordinate is zero.
     */
    private void setSmallVideoVisible(boolean visible) {
        if (visible) {
            cl_small_video.setVisibility(View.VISIBLE);
            sr_small_video.setZOrderOnTop(false);
            sr_small_video.setZOrderMediaOverlay(true);
            mllOperation.bringToFront();
            startFps();
        } else {
            cl_small_video.setVisibility(View.GONE);
            if (!isRemoteVideoOpen() && !isShareVideoOpen()) {
                stopFps();
            }
            // 还原到初始位置
            if (left != 0 && top != 0) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mDragLayout.getDragHelper().smoothSlideViewTo(cl_small_video, left, top);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mDragLayout.getDragHelper().smoothSlideViewTo(cl_small_video, top, left);
                }
            }
        }
        updateTrackingProximity();
    }


    /**
     * Maps the sensor angle into four buckets: 345 to 24 gives 0, 65 to 114 gives 3, 155 to 204
     * gives 2, and 222 to 284 gives 1. Angles in the gaps keep the previous value, so small
     * wobbles near a boundary do not flip it; for example, 100 gives 3, and a later 120 keeps 3.
     */
    protected void initOrientation() {
        if (mOrientationEventListener == null) {

            mOrientationEventListener = new OrientationEventListener(getContext(), android.hardware.SensorManager.SENSOR_DELAY_NORMAL) {

                @Override
                public void onOrientationChanged(int degree) {
                    if (degree == ORIENTATION_UNKNOWN) {
                        return;
                    }

                    // Keep the current orientation outside the recognised ranges
                    int orientation = mDeviceOrientation;
                    if (degree >= 345 || degree < 25) {
                        orientation = 0;
                    } else if (degree >= 65 && degree < 115) {
                        orientation = 3;
                    } else if (degree >= 155 && degree < 205) {
                        orientation = 2;
                    } else if (degree >= 222 && degree < 285) {
                        orientation = 1;
                    }

                    // Acts only on a real bucket change: it asks for full-sensor rotation and
                    // closes the more-menu, whose margin is recomputed for each orientation.
                    if (orientation != mDeviceOrientation) {
                        mDeviceOrientation = orientation;
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

                        showPopWin(false);
                    }
                }
            };
        }
    }

    /**
     * Portrait uses the local video dimensions as height and width. Landscape swaps them, so the
     * small window keeps its proportions when rotated, and the button row gets operationBarMargin
     * on both sides. The drag helper slides the window to (top, left), swapping its coordinates
     * for the new orientation.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams layoutParams = cl_small_video.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.local_video_height);
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.local_video_width);
            cl_small_video.setLayoutParams(layoutParams);
            ((RelativeLayout.LayoutParams) mllOperation.getLayoutParams()).setMarginStart(0);
            ((RelativeLayout.LayoutParams) mllOperation.getLayoutParams()).setMarginEnd(0);
            mDragLayout.getDragHelper().smoothSlideViewTo(cl_small_video, cl_small_video.getTop(), cl_small_video.getLeft());

            fixMorePopWinLocation(0);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams layoutParams = cl_small_video.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.local_video_width);
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.local_video_height);
            cl_small_video.setLayoutParams(layoutParams);
            ((RelativeLayout.LayoutParams) mllOperation.getLayoutParams()).setMarginStart(operationBarMargin);
            ((RelativeLayout.LayoutParams) mllOperation.getLayoutParams()).setMarginEnd(operationBarMargin);
            mDragLayout.getDragHelper().smoothSlideViewTo(cl_small_video, cl_small_video.getTop(), cl_small_video.getLeft());

            fixMorePopWinLocation(operationBarMargin);

        }


        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            resetSmallVideoRendererRotation();
            resetbigVideoRendererRotation();

            // The remaining steps apply only while big video is shown. When the device lies on its
            // side (1 or 3), the bar is hidden 300 ms later without animation.
            if (rl_big_video.getVisibility() != View.VISIBLE) return;

            if (mDeviceOrientation == 1 || mDeviceOrientation == 3) {
                // 延时
                runOnMainThreadSafety(new Runnable() {
                    @Override
                    public void run() {
                        if (!isBottomOperationBarHidden) {
                            isBottomOperationBarHidden = true;
                            clOperationBar.setVisibility(View.GONE);
                        }
                    }
                }, 300);
            }
        }


    }

    /**
     * Called after camera switches and rotations so the small renderer does not adjust its layout.
     */
    public void resetSmallVideoRendererRotation() {
        sr_small_video.setAdjustLayout(false);
    }

    public void resetbigVideoRendererRotation() {
        if (rl_big_video.getVisibility() != View.VISIBLE) return;
    }


    /**
     * Rebinds the already running camera to the small window without restarting capture, and tags
     * it local, so swaps and avatars treat it as the local stream.
     */
    private void replayLocalVideoPreView() {
        Log.i(TAG, "replayLocalVideoPreView");
        setSmallVideoVisible(true);
        JMVoIPToolkit.instance().getSipCallManager().replayLocalVideo(sr_small_video);
        sr_small_video.setTag(LOCAL_VIDEO_TAG);
        iv_switch_video.setVisibility(View.VISIBLE);
    }


    /**
     * Posted with a 10-second delay by several paths. When it fires, it leaves the bar alone while
     * the more-menu is open and hides it only while big or shared video is visible.
     */
    private Runnable hideBottomOperationBarAction = new Runnable() {
        @Override
        public void run() {

            if (confInfoPopWinBg != null && confInfoPopWinBg.getVisibility() == View.VISIBLE) {
                return;
            }

            if ((sr_big_video.getTag() != null || sr_share_video.getVisibility() == View.VISIBLE) && clOperationBar.getVisibility() != View.GONE) {
                setupBottomOperationBar(true, true);
            }
        }
    };

    /**
     * Any pending auto-hide is cancelled first. Hiding slides the bar down by its own height while
     * it fades out over 300 ms, then sets it GONE; showing does the reverse. Renderer clicks are
     * disabled during the animation so a tap cannot toggle again mid-way. On show, a new 10-second
     * auto-hide is scheduled only when autoHide is set and remote or shared video is open.
     */
    private void setupBottomOperationBar(boolean hide, boolean autoHide) {
        int duration = 300;

        if (confInfoPopWinBg != null && confInfoPopWinBg.getVisibility() == View.VISIBLE) {
            return;
        }
        clOperationBar.removeCallbacks(hideBottomOperationBarAction);
        if (hide) {
            ObjectAnimator move = ObjectAnimator.ofFloat(clOperationBar, "translationY", 0.0F, clOperationBar.getHeight());
            ValueAnimator fade = ObjectAnimator.ofFloat(clOperationBar, "alpha", 1, 0);
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(move).with(fade);
            animSet.setDuration(duration);
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    sr_big_video.setClickable(false);
                    sr_share_video.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isBottomOperationBarHidden = true;
                    runOnMainThreadSafety(new Runnable() {
                        @Override
                        public void run() {
                            getResources().getDrawable(R.drawable.ic_icon_minimize);
                            sr_big_video.setClickable(true);
                            sr_share_video.setClickable(true);
                            clOperationBar.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animSet.start();

        } else {
            clOperationBar.setVisibility(View.VISIBLE);
            if (autoHide && (isRemoteVideoOpen() || isShareVideoOpen())) {
                clOperationBar.postDelayed(hideBottomOperationBarAction, 10 * 1000);
            }
            ObjectAnimator move = ObjectAnimator.ofFloat(clOperationBar, "translationY", clOperationBar.getHeight(), 0.0F);
            ObjectAnimator fade = ObjectAnimator.ofFloat(clOperationBar, "alpha", 0, 1);
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(move).with(fade);
            animSet.setDuration(duration);
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    runOnMainThreadSafety(new Runnable() {
                        @Override
                        public void run() {
                            sr_big_video.setClickable(false);
                            sr_share_video.setClickable(false);
                        }
                    });
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isBottomOperationBarHidden = false;

                    runOnMainThreadSafety(new Runnable() {
                        @Override
                        public void run() {
                            getResources().getDrawable(R.drawable.ic_icon_maximize);
                            sr_big_video.setClickable(true);
                            sr_share_video.setClickable(true);
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });

            animSet.start();
        }
    }


    /**
     * Only the disabled case is handled: a toast, then the remote renderer is closed. The remote
     * flag is left unchanged.
     */
    public void onRemoteVideoStatus(int ssrc, boolean enabled, SurfaceViewRenderer surfaceViewRenderer) {
        Log.i(TAG, "onRemoteVideoStatus, enabled: " + enabled);
        if (!enabled) {
            GzbToastUtils.show(getActivity(), R.string.dial_number_str_remote_video_close, Toast.LENGTH_SHORT);
            closeRemoteVideo();
        }
    }

    /**
     * Sets the flag before the delayed show, so proximity and background decisions already count
     * remote video as open.
     */
    @Override
    public void onRemoteVideoStart() {
        onRemoteVideoOpen();
        autoShowRemoteVideo();
        clOperationBar.setBackgroundColor(getResources().getColor(R.color.operation_background));
    }

    /**
     * The bar background is cleared only when no other stream remains open.
     */
    @Override
    public void onRemoteVideoStop() {
        onRemoteVideoClose();
        closeRemoteVideo();
        if (!isShareVideoOpen() && !isLocalVideoOpen()) {
            clOperationBar.setBackground(null);
        }
    }


    /**
     * The flag is set before the share view is opened on the main thread.
     */
    @Override
    public void onRemoteSlidesStart() {
        Log.d(TAG, "onRemoteSlidesStart");
        onShareVideoOpen();
        updateSlidesVideoInfo(true);
        runOnMainThreadSafety(new Runnable() {

            @Override
            public void run() {
                openShareVideo();
            }
        });
        clOperationBar.setBackgroundColor(getResources().getColor(R.color.operation_background));
    }

    /**
     * Clears the flag before closeShareVideo, so its swap-back and bar checks see the share as
     * closed.
     */
    @Override
    public void onRemoteSlidesStop() {
        onShareVideoClose();
        updateSlidesVideoInfo(false);
        closeShareVideo();
        if (!isRemoteVideoOpen() && !isLocalVideoOpen()) {
            clOperationBar.setBackground(null);
        }
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {

    }


    /**
     * Error codes -1 and -2 get specific toasts. Any code closes local video if it is open and
     * refreshes proximity tracking.
     */
    @Override
    public void onVideoSendFailed(int callId, int errorCode) {
        Log.d(TAG, "VIDEO_SEND_ERROR! call id:" + callId + ", error code:" + errorCode);
        if (errorCode == -1) {
            GzbToastUtils.show(getActivity(), R.string.dial_number_nosupport_video, Toast.LENGTH_SHORT);
        } else if (errorCode == -2) {
            GzbToastUtils.show(getActivity(), R.string.call_nolicense_video, Toast.LENGTH_SHORT);
        }
        if (isLocalVideoOpen()) {
            closeLocalVideo();
        }
        updateTrackingProximity();
    }

    /**
     * Shows the camera-permission toast, hides the small window and makes its container
     * unclickable, so tapping it no longer swaps streams.
     */
    @Override
    public void onOpenCameraFailed(String error) {
        GzbToastUtils.show(getActivity(), R.string.permission_camera_dialog_content, Toast.LENGTH_SHORT);
        setSmallVideoVisible(false);
        cl_small_video.setClickable(false);
    }

    /**
     * Returns fresh params on each call: wrap content, centered in the parent RelativeLayout.
     */
    private RelativeLayout.LayoutParams getRemoteWindowParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        return lp;
    }


    /**
     * Stream id passed to every remote video and slide call on the SIP manager.
     */
    private int mSSRC = 0;
    /**
     * Tag values stored on the small and big renderers; every swap and close compares against them
     * with Objects.equals.
     */
    private static final String REMOTE_VIDEO_TAG = "REMOTE_VIDEO_TAG";
    private static final String LOCAL_VIDEO_TAG = "LOCAL_VIDEO_TAG";
    /**
     * Static, so they are shared by every instance of this class. removeCallbacksAndMessages(null)
     * on them clears work posted by any instance. A no-argument Handler is bound to the looper of
     * the thread that loads the class.
     */
    static final Handler mFpsHandler = new Handler();
    static final Handler mMediaPktsHandler = new Handler();
    /**
     * Reused on every fps tick and filled in place by the native statistics call.
     */
    private NativeSipPhone.VideoStatistics sendStats;
    private NativeSipPhone.VideoStatistics recvStats;
    private NativeSipPhone.MediaPktsStatistics lastMediaPktsStatistics;
    /**
     * Incremented by sipStateProbe for each stalled tick. It is reset when packets move again,
     * when the call is not connected or during a GSM call, and on a successful login.
     */
    private int errorMediaPktTimes; // 达到5次时显示连接异常提示


    /**
     * Each tick prints receive statistics and then send statistics, each as fps, bitrate and
     * lost-frame percentage, for example "25, 0512, 1.50%" per line. It reposts every second until
     * stopFps removes it, and stops without reposting once the view is gone.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (getView() == null) {
                return;
            }

            final TextView tv = mTextFps;
            if (sendStats == null) {
                sendStats = new NativeSipPhone.VideoStatistics();
            }
            if (recvStats == null) {
                recvStats = new NativeSipPhone.VideoStatistics();
            }
            NativeSipPhone.getVideoStatistics(recvStats, sendStats);


            String text = String.format(Locale.US, "%02d, %04d, %.2f%%\n%02d, %04d, %.2f%%", recvStats.fps, recvStats.bitrate, recvStats.lostFrameRate,
                    sendStats.fps, sendStats.bitrate, sendStats.lostFrameRate);


            tv.setText(text);

            Log.d(TAG, "lostFrameRate" + recvStats.lostFrameRate + "");

            com.jm.toolkit.Log.e(TAG, "text:" + text);

            mFpsHandler.postDelayed(this, 1000);
        }
    };

    /**
     * This loop runs once a second for the whole life of the fragment and always reposts itself.
     * It is started in onCreate and only stopped by stopOppositeMonitor() in onDestroy.
     */
    Runnable mediaPktsRunnable = new Runnable() {
        @Override
        public void run() {

            SipPhoneCall call = JMVoIPToolkit.instance().getSipCallManager().getCurrentCall();
            boolean isSipCallConnected = call != null && call.getCallState() == CallState.CONFIRMED;
            boolean isGsmCallTalking = JMVoIPToolkit.instance().getSipCallManager().isGsmCallTalking();
            // While the call is not CONFIRMED or a GSM call is active, the count is reset, and the
            // warning is cleared only when a call object exists.
            if (!isSipCallConnected || isGsmCallTalking) {
                Log.e(TAG, "mediaPktsRunnable");
                Log.e(TAG, "mediaPktsRunnable -> isSipCallConnected:" + isSipCallConnected);
                Log.e(TAG, "mediaPktsRunnable -> isGsmCallTalking():" + isGsmCallTalking);

                errorMediaPktTimes = 0;
                if (call != null) {
                    resetConnectErrorState();
                }
            } else {
                // The warning fires only when the count equals exactly 5. Further stalls push it
                // past 5, and it does not fire again until a reset. The probe below runs after
                // this check, so the count seen here is from earlier ticks.
                if (errorMediaPktTimes == 5) {
                    // 连接异常  1）网络异常 2）对方局域网异常
                    if (JMToolkit.instance().getLoginManager().isConnected()) {
                        Log.d(TAG, "JMToolkit.instance().getLoginManager().isConnected()");
                        // With the local side connected, a stall is blamed on the peer only when
                        // probing applies to this number; otherwise nothing is shown.
                        if (isEnableNetworkProbe()) {
                            Log.e(TAG, "startOppositeMonitor(): isEnableNetworkProbe()");
                            // 远程离开超时掉线
                            showConnErrorTips(CONNERROR_TYPE_OPPOSITE);
                            playConnErrorMp3(CONNERROR_TYPE_OPPOSITE);
                        } else {
                            Log.e(TAG, "startOppositeMonitor(): unableNetworkProbe()");
                        }
                    } else {
                        // 自身离开超时掉线
                        Log.d(TAG, "!JMToolkit.instance().getLoginManager().isConnected()");
                        showConnErrorTips(CONNERROR_TYPE_LOCAL);
                        playConnErrorMp3(CONNERROR_TYPE_LOCAL);
                    }
                }
                sipStateProbe();
            }
            mMediaPktsHandler.postDelayed(this, 1000);
        }
    };


    private void startFps() {
        if (!UserConfigs.getVideoParam(getActivity())) return;
        if (mTextFps != null) {
            mTextFps.setVisibility(View.VISIBLE);
        }

        mFpsHandler.removeCallbacks(timerRunnable);
        mFpsHandler.removeCallbacksAndMessages(null);
        mFpsHandler.postDelayed(timerRunnable, 1000);
    }

    /**
     * 设置 左下角视频视频通话 用户头像
     */
    private void setupCallVideoAvatar() {
        // Chooses avatar targets from the renderer tags. When video fills the big area, the
        // small-window avatar shows the other party: the own profile under remote video and the
        // peer under local video. With only a small video and an empty big area, the main avatar
        // and name are refitted from the small window's tag. At the end, the small renderer is
        // shown only when it carries a stream.
        String userId = JMToolkit.instance().getSystemManager().getMyJid();
        if (Objects.equals(sr_big_video.getTag(), REMOTE_VIDEO_TAG)) {
            iv_small_video_avatar.setVisibility(View.VISIBLE);
            CompositeInfoController.getInstance().fitView(getContext(), userId, iv_small_video_avatar, TargetValue.VCARD_AVATAR_URL);

        } else if (Objects.equals(sr_big_video.getTag(), LOCAL_VIDEO_TAG)) {
            iv_small_video_avatar.setVisibility(View.VISIBLE);
            CompositeInfoController.getInstance().fitView(getContext(), mCallNumber.getUserId(), iv_small_video_avatar, TargetValue.VCARD_AVATAR_URL);
        } else if (Objects.equals(sr_small_video.getTag(), REMOTE_VIDEO_TAG)) {
            if (sr_big_video.getTag() == null) {
                CompositeInfoController.getInstance().fitView(getContext(), userId, mAvatarView, TargetValue.VCARD_AVATAR_URL);
                CompositeInfoController.getInstance().fitView(getContext(), userId, mCallNameText, TargetValue.VCARD_NAME);
            }
        } else if (Objects.equals(sr_small_video.getTag(), LOCAL_VIDEO_TAG)) {
            if (sr_big_video.getTag() == null) {
                CompositeInfoController.getInstance().fitView(getContext(), mCallNumber.getUserId(), mAvatarView, TargetValue.VCARD_AVATAR_URL);
                CompositeInfoController.getInstance().fitView(getContext(), mCallNumber.getUserId(), mCallNameText, TargetValue.VCARD_NAME);
            }
        }

        if (sr_big_video.getTag() == null && sr_small_video.getTag() == null) {
            CompositeInfoController.getInstance().fitView(getContext(), mCallNumber.getUserId(), mAvatarView, TargetValue.VCARD_AVATAR_URL);
            CompositeInfoController.getInstance().fitView(getContext(), mCallNumber.getUserId(), mCallNameText, TargetValue.VCARD_NAME);
        }

        if (sr_small_video.getTag() != null) {
            sr_small_video.setVisibility(View.VISIBLE);
            iv_small_video_avatar.setVisibility(View.GONE);
        } else {
            sr_small_video.setVisibility(View.GONE);
        }
    }


    /**
     * 处理视频显示逻辑
     *
     * @param open
     */
    private void setupVideo(int videoType, boolean open) {
        // Central open and close for local and remote video, driven by the tags each renderer
        // already holds. Remote opens into the big area when it is free, and into the small window
        // under a big local view. Local opens into the small window when free, and into the big
        // area when the small one shows remote. Closing clears only the renderer tagged with that
        // stream.
        switch (videoType) {
            case TYPE_REMOTE_VIDEO: {
                if (sr_big_video.getTag() == null) {
                    if (open) {
                        setSmallVideoVisible(true);
                        sr_big_video.setLayoutParams(getRemoteWindowParams());
                        rl_big_video.setVisibility(View.VISIBLE);
                        sr_big_video.setKeepScreenOn(true);
                        mChronometer.bringToFront();
                        sr_big_video.setZOrderOnTop(false);
                        sr_big_video.setZOrderMediaOverlay(false);
                        sr_small_video.setZOrderOnTop(false);
                        sr_small_video.setZOrderMediaOverlay(true);
                        // Binding remote video into the big area also shows the small window and
                        // keeps the screen on; z-order matches the layout set in setupViewsStatus.
                        JMVoIPToolkit.instance().getSipCallManager().showRemoteVideo(mSSRC, true, sr_big_video);
                        sr_big_video.setTag(REMOTE_VIDEO_TAG);
                        resetSmallVideoRendererRotation();
                        sr_small_video.setClickable(true);
                        resetbigVideoRendererRotation();
                        startFps();
                        updateTrackingProximity();
                    } else {
                        if (Objects.equals(sr_small_video.getTag(), REMOTE_VIDEO_TAG)) {
                            JMVoIPToolkit.instance().getSipCallManager().showRemoteVideo(mSSRC, false, sr_small_video);
                            sr_small_video.setTag(null);
                            sr_small_video.clearImage();
                        }
                    }
                } else {
                    if (Objects.equals(sr_big_video.getTag(), REMOTE_VIDEO_TAG)) {
                        if (!open) {
                            JMVoIPToolkit.instance().getSipCallManager().showRemoteVideo(mSSRC, false, sr_big_video);
                            sr_big_video.clearImage();
                            sr_big_video.setTag(null);
                            rl_big_video.setVisibility(View.GONE);
                        }
                    } else if (Objects.equals(sr_big_video.getTag(), LOCAL_VIDEO_TAG)) {
                        if (open) {
                            JMVoIPToolkit.instance().getSipCallManager().showRemoteVideo(mSSRC, true, sr_small_video);
                            sr_small_video.setTag(REMOTE_VIDEO_TAG);
                        } else {
                            if (Objects.equals(sr_small_video.getTag(), REMOTE_VIDEO_TAG)) {
                                JMVoIPToolkit.instance().getSipCallManager().showRemoteVideo(mSSRC, false, sr_small_video);
                                sr_small_video.setTag(null);
                                sr_small_video.clearImage();
                            }
                        }
                    }

                }
                break;
            }
            case TYPE_LOCAL_VIDEO: {
                if (sr_small_video.getTag() == null) {
                    if (open) {
                        mBtnVideo.setStatus(TextImageButton.STATUS_PRESSED);
                        JMVoIPToolkit.instance().getSipCallManager().setCanReInvite(true);
                        JMVoIPToolkit.instance().getSipCallManager().sendLocalVideo(sr_small_video, canBeApplyBeauty());
                        sr_small_video.setTag(LOCAL_VIDEO_TAG);
                        iv_switch_video.setVisibility(View.VISIBLE);

                        resetSmallVideoRendererRotation();

                        sr_small_video.setClickable(true);
                    } else {
                        // Closing local with an empty small window means local, if shown, is in
                        // the big area, so the capture is stopped and the big area is cleared.
                        if (Objects.equals(sr_big_video.getTag(), LOCAL_VIDEO_TAG)) {
                            JMVoIPToolkit.instance().getSipCallManager().setPreviewMode(false);
                            JMVoIPToolkit.instance().getSipCallManager().stopLocalVideo();
                            sr_big_video.clearImage();
                            sr_big_video.setTag(null);
                            rl_big_video.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (Objects.equals(sr_small_video.getTag(), REMOTE_VIDEO_TAG)) {
                        if (open) {
                            rl_big_video.setVisibility(View.VISIBLE);
                            mBtnVideo.setStatus(TextImageButton.STATUS_PRESSED);
                            setSmallVideoVisible(true);
                            JMVoIPToolkit.instance().getSipCallManager().setCanReInvite(true);
                            JMVoIPToolkit.instance().getSipCallManager().sendLocalVideo(sr_big_video, canBeApplyBeauty());
                            rl_big_video.setVisibility(View.VISIBLE);
                            sr_big_video.setTag(LOCAL_VIDEO_TAG);
                            sr_small_video.setClickable(true);

                            clOperationBar.setBackgroundColor(getResources().getColor(R.color.operation_background));
                        } else {

                            if (Objects.equals(sr_big_video.getTag(), LOCAL_VIDEO_TAG)) {
                                JMVoIPToolkit.instance().getSipCallManager().setPreviewMode(false);
                                JMVoIPToolkit.instance().getSipCallManager().stopLocalVideo();
                                sr_big_video.setTag(null);
                                sr_big_video.clearImage();
                                rl_big_video.setVisibility(View.GONE);
                            }
                        }
                    } else if (Objects.equals(sr_small_video.getTag(), LOCAL_VIDEO_TAG)) {
                        if (!open) {
                            mBtnVideo.setStatus(TextImageButton.STATUS_NORMAL);
                            JMVoIPToolkit.instance().getSipCallManager().setPreviewMode(false);
                            JMVoIPToolkit.instance().getSipCallManager().stopLocalVideo();
                            sr_small_video.setTag(null);
                            sr_small_video.clearImage();
                        }
                    }

                }
                break;
            }
        }

        // Whatever branch ran, the small window, bar background, avatars and camera buttons are
        // recomputed from the new tags and flags.
        if (sr_big_video.getTag() == null && sr_small_video.getTag() == null) {
            setSmallVideoVisible(false);
        } else {
            setSmallVideoVisible(true);
        }

        if (!isRemoteVideoOpen() && !isShareVideoOpen() && !isLocalVideoOpen()) {
            clOperationBar.setBackground(null);
        } else {
            clOperationBar.setBackgroundColor(getResources().getColor(R.color.operation_background));
        }
        setupCallVideoAvatar();
        setupCameraSwitchButton();
    }

    /**
     * Each camera-switch button appears only over the renderer that currently shows local video.
     */
    private void setupCameraSwitchButton() {
        if (Objects.equals(sr_small_video.getTag(), LOCAL_VIDEO_TAG)) {
            iv_switch_video.setVisibility(View.VISIBLE);
        } else {
            iv_switch_video.setVisibility(View.GONE);
        }

        if (Objects.equals(sr_big_video.getTag(), LOCAL_VIDEO_TAG)) {
            iv_top_switch_camera.setVisibility(View.VISIBLE);
        } else {
            iv_top_switch_camera.setVisibility(View.GONE);
        }
    }

    /**
     * Clears every message on the shared fps handler, not only this timer.
     */
    private void stopFps() {
        if (mTextFps != null) {
            mTextFps.setVisibility(View.GONE);
        }

        mFpsHandler.removeCallbacks(timerRunnable);
        mFpsHandler.removeCallbacksAndMessages(null);
    }


    /**
     * 屏幕录制处理
     *
     * @param open true 打开，false 关闭
     */
    public void recordScreenOperation(boolean open) {
        Log.i(TAG, "startRecord");
        if (open) {
            startRecordScreen();
        } else {
            stopRecordScreen();
        }
    }

    /**
     * The first call asks the user for screen-capture consent. onActivityResult stores the
     * projection and calls back here, and the second call starts recording through the presenter.
     * Below Lollipop, with no projection, nothing happens.
     */
    public void startRecordScreen() {

        if (mMediaProjection == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaProjectionManager projectionManager = (MediaProjectionManager) getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE);
            }
        } else {
            mPresenter.startRecordScreen(mMediaProjection);
        }
    }

    /**
     * Dropping the projection means the next start asks for consent again.
     */
    public void stopRecordScreen() {
        Log.i(TAG, "stopRecord");
        mPresenter.stopRecord();
        mMediaProjection = null;
    }

    private static final int REQUEST_CODE = 1;

    /**
     * Accepts only this request code with RESULT_OK and data. The projection is created once,
     * recording starts, and the menu's record item is refreshed.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            if (mMediaProjection == null) {
                MediaProjectionManager projectionManager = (MediaProjectionManager) getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                mMediaProjection = projectionManager.getMediaProjection(resultCode, data);
            }

            startRecordScreen();

            moreAdapter.setRecordViewStatus();
        }
    }

    /**
     * A tick counts as stalled when the last received audio sequence number equals the previous
     * tick's. A sequence of 0 neither counts nor resets, and the first sample only primes the
     * stored statistics. For example, 100, 100, 100 over three ticks adds 2, and a move to 101
     * resets the count and clears the warning.
     */
    private void sipStateProbe() {
        Log.d(TAG, "sipStateProbe()");
        NativeSipPhone.MediaPktsStatistics mediaPktsStatistics = NativeSipPhone.getAudioPktsStatistics();

        Log.d(TAG, "mediaPktsStatistics.rxLastSeq:" + mediaPktsStatistics.rxLastSeq);

        if (lastMediaPktsStatistics != null && mediaPktsStatistics.rxLastSeq != 0) {
            // 收包序号未变化则计为一次异常
            if (lastMediaPktsStatistics.rxLastSeq == mediaPktsStatistics.rxLastSeq) {
                errorMediaPktTimes++;
            } else {
                resetConnectErrorState();
            }
        }
        lastMediaPktsStatistics = mediaPktsStatistics;
    }

    /**
     * Clears the count, the tip and any warning tone, whatever its type.
     */
    private void resetConnectErrorState() {
        Log.d(TAG, "resetConnectErrorState()");
        errorMediaPktTimes = 0;
        dismissConnErrorTips();
        if (mSipStateProbePlayer != null) {
            stopConnErrorMp3();
        }
    }

    /**
     * Clears the shared handler before posting, so repeated starts never run two loops; the first
     * tick comes after one second.
     */
    private void startOppositeMonitor() {
        mMediaPktsHandler.removeCallbacksAndMessages(null);
        mMediaPktsHandler.removeCallbacks(mediaPktsRunnable);
        mMediaPktsHandler.postDelayed(mediaPktsRunnable, 1000);
    }

    /**
     * Tries both warning types, so whichever tone is playing is stopped, then removes every
     * pending tick.
     */
    private void stopOppositeMonitor() {
        stopConnErrorMp3(CONNERROR_TYPE_OPPOSITE);
        stopConnErrorMp3(CONNERROR_TYPE_LOCAL);
        if (mMediaPktsHandler != null) {
            mMediaPktsHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A local warning takes priority: a peer warning does not overwrite text tagged local, but the
     * tip is made visible either way.
     */
    private void showConnErrorTips(String tag) {
        Log.d(TAG, "showConnErrorTips()");
        if (mConnErrorTips == null) {
            return;
        }
        if (tag == CONNERROR_TYPE_LOCAL) { //  如果本机网络断开，优先显示本机网络断开的提示
            Log.d(TAG, "showConnErrorTips() CONNERROR_TYPE_LOCAL");
            mConnErrorTips.setText(R.string.dial_number_network_error);
            mConnErrorTips.setTag(tag);
        } else if (tag == CONNERROR_TYPE_OPPOSITE) {
            Log.d(TAG, "showConnErrorTips() CONNERROR_TYPE_OPPOSITE");
            if (!CONNERROR_TYPE_LOCAL.equals(mConnErrorTips.getTag())) {
                mConnErrorTips.setText(R.string.dial_number_other_network_error);
                mConnErrorTips.setTag(tag);
            }
        }
        mConnErrorTips.setVisibility(View.VISIBLE);
    }

    private void dismissConnErrorTips() {
        Log.d(TAG, "dismissConnErrorTips()");
        if (mConnErrorTips == null) {
            return;
        }
        mConnErrorTips.setVisibility(View.GONE);
        mConnErrorTips.setTag(null);
    }

    /**
     * Returns early while a warning tone is still playing, so repeated triggers do not stack.
     * Otherwise a new player is created for the given type, tagged with it, and started.
     */
    private void playConnErrorMp3(String tag) {
        Log.d(TAG, "playConnErrorMp3()");
        if (getActivity() != null) {
            if (mSipStateProbePlayer != null && mSipStateProbePlayer.isPlaying()) {
                Log.d(TAG, "playConnErrorMp3() -> mFilePlayer.isPlaying()");
                return;
            }
            LanguageUtils.getSuitableLocale(getContext());
            if (tag == CONNERROR_TYPE_LOCAL) {
                Log.d(TAG, "playConnErrorMp3() -> CONNERROR_TYPE_LOCAL");
                mSipStateProbePlayer = new AudioFilePlayer(getActivity(), "du.wav");
            } else if (tag == CONNERROR_TYPE_OPPOSITE) {
                Log.d(TAG, "playConnErrorMp3() ->  CONNERROR_TYPE_OPPOSITE");
                mSipStateProbePlayer = new AudioFilePlayer(getActivity(), "du.wav");
            }
            Log.e(TAG, "playConnErrorMp3() -> mSipStateProbePlayer.getTag():" + mSipStateProbePlayer.getTag());
            mSipStateProbePlayer.setTag(tag);
            Log.e(TAG, "playConnErrorMp3() -> mSipStateProbePlayer" + mSipStateProbePlayer);
            Log.e(TAG, "playConnErrorMp3() -> mSipStateProbePlayer.getTag():" + mSipStateProbePlayer.getTag());
            mSipStateProbePlayer.play();
        }
    }

    /**
     * Stops the tone only when the player is tagged with the same type, so stopping one warning
     * type leaves the other playing.
     */
    private void stopConnErrorMp3(String tag) {
        Log.d(TAG, "stopConnErrorMp3()");
        Log.d(TAG, "stopConnErrorMp3() -> errorType:" + tag);
        if (mSipStateProbePlayer != null) {
            Log.e(TAG, "stopConnErrorMp3() -> mSipStateProbePlayer" + mSipStateProbePlayer);
            Log.e(TAG, "stopConnErrorMp3() -> mSipStateProbePlayer.getTag():" + mSipStateProbePlayer.getTag());
            if (tag.equals(mSipStateProbePlayer.getTag())) {
                mSipStateProbePlayer.stop();
                mSipStateProbePlayer.setTag(null);
                mSipStateProbePlayer = null;
            } else {
                Log.e(TAG, "stopConnErrorMp3() -> ! errorType.equals(mFilePlayer.getTag())");
            }
        } else {
            Log.e(TAG, "stopConnErrorMp3() -> mFilePlayer is null");
        }
    }

    /**
     * Stops any warning tone regardless of its type tag.
     */
    private void stopConnErrorMp3() {
        Log.d(TAG, "stopConnErrorMp3()");
        if (mSipStateProbePlayer != null) {
            Log.e(TAG, "stopConnErrorMp3() -> mFilePlayer.getTag():" + mSipStateProbePlayer.getTag());
            mSipStateProbePlayer.stop();
            mSipStateProbePlayer.setTag(null);
            mSipStateProbePlayer = null;
        } else {
            Log.e(TAG, "stopConnErrorMp3() -> mFilePlayer is null");
        }
    }

    /**
     * After 200 ms, plays ToneGenerator tone 10 for 200 ms on the music stream at volume 60 out of
     * 100, then releases the generator 200 ms later. Both Handlers bind to the calling thread's
     * looper.
     */
    private void playCallDisconnectedTone() {
        // 播放  对端 挂断提示音
        new Handler().postDelayed(new Runnable() {
            public void run() {
                final ToneGenerator toneG = new ToneGenerator(android.media.AudioManager.STREAM_MUSIC, 60);
                toneG.startTone(10, 200);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        toneG.release();
                    }
                }, 200);
            }
        }, 200);
    }


    /**
     * Probing applies only when the probe setting is on and the number contains at least one ASCII
     * letter anywhere; for example, "abc123" qualifies and "8001" does not.
     */
    private boolean isEnableNetworkProbe() {
        String regEx = ".*[a-zA-Z].*";
        boolean isContainsLetter = this.mCallNumber.getCallNumber().matches(regEx);
        Log.d(TAG, "isEnableNetworkProbe() -> isContainsLetter" + isContainsLetter);
        Log.d(TAG, "isEnableNetworkProbe() -> UserConfigs.isEnableSipProbe(getContext())" + UserConfigs.isEnableSipProbe(getContext()));
        return UserConfigs.isEnableSipProbe(getContext()) && isContainsLetter;
    }

    /**
     * On show, the popup's end margin is the gap between the button row's right edge and the bar's
     * width. For example, a bar 1080 wide with the row ending at 900 gives 180. On hide, a fresh
     * 10-second auto-hide is scheduled while big or shared video is visible.
     */
    private void showPopWin(boolean isShow) {
        if (isShow) {
            moreAdapter.setIdsList(createConfControlIdList());
            mBtnMore.setStatus(TextImageButton.STATUS_PRESSED);
            Rect rect = new Rect();
            mllOperation.getHitRect(rect);
            int rowRight = rect.right;
            int parentWidth = clOperationBar.getMeasuredWidth();
            // 后面就是用这个值为您的pop定位
            int margin = parentWidth - rowRight;
            fixMorePopWinLocation(margin);
            confInfoPopWinBg.setVisibility(View.VISIBLE);
        } else {
            mBtnMore.setStatus(TextImageButton.STATUS_NORMAL);
            confInfoPopWinBg.setVisibility(View.GONE);

            if (!(sr_big_video.getTag() == null &&
                    rl_share_video.getVisibility() == View.GONE)) {
                // 手动
                clOperationBar.removeCallbacks(hideBottomOperationBarAction);
                clOperationBar.postDelayed(hideBottomOperationBarAction, 10 * 1000);
            }
        }
    }


    /**
     * Sets only the popup's end margin; callers pass 0 in portrait, operationBarMargin in
     * landscape, or the measured gap when showing.
     */
    private void fixMorePopWinLocation(int margin) {
        ((RelativeLayout.LayoutParams) confInfoPopWinBg.getLayoutParams()).setMarginEnd(margin);

    }

    /**
     * Builds the item ids shown in the more-menu each time it opens; only the record entry is
     * added.
     */
    private List<Integer> createConfControlIdList() {
        List<Integer> idList = new ArrayList<>();

        idList.add(R.id.btnRecord);

        return idList;
    }

    /**
     * Recording toggles only on a CONFIRMED call that has a recorder, debounced for one second. A
     * recording recorder is stopped and an idle one is started; any other recorder state is
     * ignored.
     */
    @Override
    public void onClickConfControlBtn(int id) {
        showPopWin(false);
        switch (id) {
            case R.id.btnRecord:
                Log.d(TAG, "mBtnMultipathRecord click()");
                SipPhoneCall call = JMVoIPToolkit.instance().getSipCallManager().getCurrentCall();
                if (call == null || call.getCallState() != CallState.CONFIRMED) {
                    GzbToastUtils.show(getActivity(), getString(R.string.unactive_record_unable), Toast.LENGTH_SHORT);
                    return;
                }

                if (call.getRecorder() == null) {
                    Log.e(TAG, "AVRecorder is null");
                    return;
                }

                if (mRecordLazyLock.isLocked()) {
                    return;
                }
                mRecordLazyLock.lock(1000);
                boolean isRecordingNow = false;
                if (call.getRecorder().isRecording()) {
                    isRecordingNow = false;
                } else if (call.getRecorder().isIdle()) {
                    isRecordingNow = true;
                } else {
                    return;
                }

                recordScreenOperation(isRecordingNow);
                moreAdapter.setRecordViewStatus();
                break;
            // Opens the TV screen-code page with the peer's number, but only while a call exists.
            case R.id.btnRemoteTv:
                if (JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() == null) {
                    return;
                }
                TVScreenCodeActivity.startActivity(getContext(), false, mCallNumber.getCallNumber());
                break;
            default:
                break;
        }
    }

    /**
     * Builds a bottom-sheet menu: a camera-switch item only when the long-pressed renderer is
     * tagged local and frames are being sent, an item that swaps the streams, and then a cancel
     * entry.
     */
    private void onLongClickSurfaceViewRenderer(View view) {
        if (JMVoIPToolkit.instance().getSipCallManager() == null) {
            return;
        }
        List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menuItemList = new ArrayList<>();
        if (JMVoIPToolkit.instance().getSipCallManager().isLocalVideoSending() && Objects.equals(LOCAL_VIDEO_TAG, view.getTag())) {
            ConfMenuUtils.addSwitchCamera(menuItemList, false, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    JMVoIPToolkit.instance().getSipCallManager().switchCamera();
                }
            });
        }

        ConfMenuUtils.addSwitchSurfaceViewRenderer(menuItemList, false, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                switchVideo();
            }
        });

        if (menuItemList.size() > 0) {
            ConfMenuUtils.addCancelMenuItem(menuItemList);
            ConfMenuUtils.showMenu(getContext(), menuItemList, true);
        }
    }
}
