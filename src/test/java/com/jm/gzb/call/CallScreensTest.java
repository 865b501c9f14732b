package com.jm.gzb.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.jm.gzb.R;
import com.jm.gzb.call.ui.activity.CallActivity;
import com.jm.gzb.call.ui.fragment.InCallFragment;
import com.jm.gzb.call.ui.fragment.InComingCallFragment;
import com.jm.gzb.main.presenter.BackgroundPresenter;
import com.jm.gzb.ui.view.DtmfCallDialpadForInCall;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.manager.calllist.entity.CallDetailRecord;
import com.jm.voiptoolkit.JMVoIPToolkit;
import com.jm.voiptoolkit.entity.CallNumber;
import com.jm.voiptoolkit.entity.SipPhoneCall;
import com.jm.voiptoolkit.manager.SipCallManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The older call screens, hosted the way the app hosts them: in a CallActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    private final SipCallManager mSip = JMVoIPToolkit.instance().getSipCallManager();
    private ActivityController<CallActivity> mController;

    @Before
    public void setUp() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO);
        mController = Robolectric.buildActivity(CallActivity.class).setup();
    }

    @After
    public void tearDown() {
        mSip.hangupCall();
        shadowOf(getMainLooper()).idle();
    }

    private CallActivity host(Fragment fragment) {
        CallActivity activity = mController.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static CallNumber number(String digits) {
        CallNumber number = new CallNumber();
        number.setCallNumber(digits);
        number.setShowMode("show");
        return number;
    }

    private SipPhoneCall ring(String digits) {
        SipPhoneCall call = new SipPhoneCall(0);
        call.setCallNumber(number(digits));
        mSip.receiveCall(call);
        return call;
    }

    @Test
    public void incomingCallShowsTheNumberAndRejectEndsTheCall() {
        ring("13800001111");
        CallActivity activity = host(InComingCallFragment.newInstance());
        View view = activity.findViewById(R.id.callee_name);
        // The lookup finds no server, so the number stands for the caller.
        assertEquals("13800001111", ((TextView) view).getText().toString());

        activity.findViewById(R.id.hangup_call_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(mSip.getCurrentCall());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answerHidesTheAnswerRowAndKeepsTheCall() {
        ring("2001");
        CallActivity activity = host(InComingCallFragment.newInstance());
        activity.findViewById(R.id.answer_call_btn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_answer).getVisibility());
        assertFalse(activity.findViewById(R.id.answer_call_btn).isEnabled());
        assertFalse(activity.isFinishing());
        // The other side hanging up closes the screen.
        mSip.rejectCall(0);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void incomingScreenClosesAtOnceWithoutACall() {
        CallActivity activity = host(InComingCallFragment.newInstance());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inCallButtonsReachTheCall() {
        SipPhoneCall call = ring("2002");
        mSip.connectCall();
        CallActivity activity = host(InCallFragment.newInstance(number("2002"), false, false, false));

        activity.findViewById(R.id.btn_mute).performClick();
        assertTrue(call.isMuted());
        activity.findViewById(R.id.speaker_btn).performClick();
        assertTrue(mSip.isSpeakerMode());
        DtmfCallDialpadForInCall pad = activity.findViewById(R.id.dialPad);
        pad.getChildAt(4).performClick();
        pad.getChildAt(11).performClick();
        assertEquals(List.of("5", "#"), mSip.getSentDtmf());

        // A long press on the video offers its menu: switch video, then cancel.
        activity.findViewById(R.id.sr_small_video).performLongClick();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof com.velreren.gzb.view.GzbRecyclerBottomSheetDialog && menu.isShowing());
        menu.dismiss();

        activity.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(call, mSip.getCurrentCall());
    }

    @Test
    public void hangingUpAnOutgoingCallThatFoundNoServerRecordsItCancelled() {
        // The app's part: the background presenter runs with the application.
        BackgroundPresenter.instance().initialize(RuntimeEnvironment.getApplication());
        int before = JMToolkit.instance().getCallListManager().getCallRecords().size();
        List<Object> tones = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                ds -> tones.add(ds) ? new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0) : null);
        CallActivity activity = host(InCallFragment.newInstance(number("3003"), true, false, false));
        // No SIP server: the call is not placed, the local error tip shows and its tone plays.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textConnErrorTips).getVisibility());
        assertEquals(1, tones.size());

        activity.findViewById(R.id.btn_hang_up).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        List<CallDetailRecord> records = JMToolkit.instance().getCallListManager().getCallRecords();
        assertEquals(before + 1, records.size());
        CallDetailRecord record = records.get(records.size() - 1);
        assertEquals("3003", record.getDisplayNumber());
        assertEquals(4, record.getStatus());
        BackgroundPresenter.instance().shutdown();
    }
}
