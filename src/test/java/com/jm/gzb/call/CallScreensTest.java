package com.jm.gzb.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jm.gzb.R;
import com.jm.gzb.call.ui.activity.CallActivity;
import com.jm.gzb.ui.view.DtmfCallDialpadForInCall;
import com.jm.gzb.utils.JsBridge;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.manager.calllist.entity.CallDetailRecord;
import com.jm.voiptoolkit.JMVoIPToolkit;
import com.jm.voiptoolkit.entity.CallNumber;
import com.jm.voiptoolkit.entity.SipPhoneCall;
import com.jm.voiptoolkit.manager.SipCallManager;
import com.jm.pushtoolkit.utils.GzbAlertUtil;
import com.velreren.gzb.floatwindow.SipCallFloatWindowView;
import com.velreren.gzb.start.AppHost;
import com.velreren.gzb.view.GzbRecyclerBottomSheetDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/**
 * The older call screens as the running app opens them: an incoming SIP call through the
 * background presenter, an outgoing one from the video page's web bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    private final SipCallManager mSip = JMVoIPToolkit.instance().getSipCallManager();
    private AppHost mHost;

    @Before
    public void setUp() {
        mHost = AppHost.launch();
    }

    @After
    public void tearDown() {
        mSip.hangupCall();
        AppHost.idle();
    }

    /** The SDK's part: a call from the number comes in. */
    private void ring(String digits) {
        CallNumber number = new CallNumber();
        number.setCallNumber(digits);
        number.setShowMode("show");
        SipPhoneCall call = new SipPhoneCall(0);
        call.setCallNumber(number);
        mSip.receiveCall(call);
        AppHost.idle();
    }

    /** Starts the call screen the app asked for, as Android would. */
    private CallActivity opened() {
        Intent intent = shadowOf(mHost.app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        CallActivity activity = (CallActivity) mHost.startActivity(intent);
        AppHost.idle();
        return activity;
    }

    private static String text(CallActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static CallDetailRecord lastRecord() {
        List<CallDetailRecord> records = JMToolkit.instance().getCallListManager().getCallRecords();
        return records.get(records.size() - 1);
    }

    @Test
    public void incomingCallAnsweredConnectsToTheInCallScreenAndHangUpRecordsIt() {
        // The phone's ringer is on.
        ((AudioManager) mHost.app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ring("13800001111");
        CallActivity activity = opened();
        // The lookup finds no server, so the number stands for the caller.
        assertEquals("13800001111", text(activity, R.id.callee_name));
        assertTrue(GzbAlertUtil.getInstance().isRing());

        activity.findViewById(R.id.answer_call_btn).performClick();
        assertFalse(GzbAlertUtil.getInstance().isRing());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_answer).getVisibility());
        mSip.connectCall();
        AppHost.idle();
        SipPhoneCall call = mSip.getCurrentCall();
        activity.findViewById(R.id.btn_mute).performClick();
        assertTrue(call.isMuted());
        activity.findViewById(R.id.speaker_btn).performClick();
        assertTrue(mSip.isSpeakerMode());
        DtmfCallDialpadForInCall pad = activity.findViewById(R.id.dialPad);
        pad.getChildAt(4).performClick();
        pad.getChildAt(11).performClick();
        assertEquals(List.of("5", "#"), mSip.getSentDtmf());
        // A long press on the video offers its menu.
        activity.findViewById(R.id.sr_small_video).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GzbRecyclerBottomSheetDialog);
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.btn_hang_up).performClick();
        AppHost.idle();
        assertTrue(activity.isFinishing());
        assertNull(mSip.getCurrentCall());
        CallDetailRecord record = lastRecord();
        assertEquals("13800001111", record.getDisplayNumber());
        assertFalse(record.isCallOut());
        assertEquals(1, record.getStatus());
    }

    @Test
    public void minimisingTheInCallScreenKeepsTheCall() {
        ring("2002");
        CallActivity activity = opened();
        mSip.connectCall();
        AppHost.idle();
        SipPhoneCall call = mSip.getCurrentCall();
        activity.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("2002", mSip.getCurrentCall().getCallNumberExtInfo().getCallNumber());

        // A tap on the floating window brings the same call back, timer running.
        View window = mHost.window(SipCallFloatWindowView.class);
        tap(window);
        CallActivity back = opened();
        assertNull(mHost.window(SipCallFloatWindowView.class));
        assertSame(call, mSip.getCurrentCall());
        assertEquals("2002", text(back, R.id.callee_name));
        assertEquals(View.VISIBLE, back.findViewById(R.id.conf_ctrl_chronometer).getVisibility());
        back.findViewById(R.id.btn_hang_up).performClick();
        AppHost.idle();
        assertEquals("2002", lastRecord().getDisplayNumber());
        // Once the call has ended, a tap opens nothing.
        tap(window);
        assertNull(shadowOf(mHost.app).getNextStartedActivity());
    }

    private static void tap(View view) {
        AppHost.touch(view, MotionEvent.ACTION_DOWN);
        AppHost.touch(view, MotionEvent.ACTION_UP);
        AppHost.idle();
    }

    @Test
    public void backLeavesTheRingingScreenOpenAndRejectRecordsTheCallRejected() {
        ring("2001");
        CallActivity activity = opened();
        // The incoming screen takes Back: it goes to the home screen and the call keeps ringing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(mHost.app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.hangup_call_btn).performClick();
        AppHost.idle();
        assertTrue(activity.isFinishing());
        assertNull(mSip.getCurrentCall());
        assertEquals("2001", lastRecord().getDisplayNumber());
        assertEquals(2, lastRecord().getStatus());
    }

    @Test
    public void incomingScreenClosesAtOnceWithoutACall() {
        CallActivity.startActivityForIncomingCall(mHost.app, new CallNumber());
        assertTrue(opened().isFinishing());
    }

    @Test
    public void videoPageCallsTheNumberOnTheInCallScreen() {
        assertEquals(true, AppHost.result(mHost.call("SystemChannel", "Route.openVamVideoPlayer",
                "{\"url\":\"http://127.0.0.1:8080/vam/live?id=3\",\"showMinButton\":false,\"showRecordButton\":false}")));
        android.app.Activity page = mHost.startActivity(shadowOf(mHost.app).getNextStartedActivity());
        AppHost.idle();
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webview)).getView();
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("_dsbridge");
        bridge.call("makeCallToNumber", "{\"data\":{\"callNumber\":\"010-5555\"}}");
        AppHost.idle();

        List<Object> tones = new java.util.ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> tones.add(ds) ? new ShadowMediaPlayer.MediaInfo(200, 0) : null);
        CallActivity activity = opened();
        assertEquals("0105555", text(activity, R.id.callee_name));
        // No SIP server: the call is not placed, the local error tip shows and its tone plays.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textConnErrorTips).getVisibility());
        assertEquals(1, tones.size());
        activity.findViewById(R.id.btn_hang_up).performClick();
        AppHost.idle();
        assertTrue(activity.isFinishing());
        assertEquals("0105555", lastRecord().getDisplayNumber());
        assertEquals(4, lastRecord().getStatus());
    }
}
