package com.jm.gzb.call.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jm.gzb.R;
import com.jm.gzb.base.GzbBaseFragment;
import com.jm.gzb.call.ui.fragment.InCallFragment;
import com.jm.gzb.call.ui.fragment.InComingCallFragment;
import com.jm.voiptoolkit.JMVoIPToolkit;
import com.jm.voiptoolkit.entity.CallNumber;
import com.jm.voiptoolkit.entity.SipPhoneCall;
import com.jm.voiptoolkit.event.CallEvents;
import com.velreren.gzb.floatwindow.FloatWindowManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The call screen for one number: an outgoing call the user placed, or an incoming one. It hosts
 * the incoming screen until the call connects, then the in-call screen, and hands key presses to
 * the screen it hosts.
 */
public class CallActivity extends AppCompatActivity {

    public static final String EXTRA_CALL_NUMBER = "EXTRA_CALL_NUMBER";
    public static final String EXTRA_INCOMING = "EXTRA_INCOMING";

    public static void startActivityForCallControl(Context context, CallNumber callNumber) {
        start(context, callNumber, false);
    }

    public static void startActivityForIncomingCall(Context context, CallNumber callNumber) {
        start(context, callNumber, true);
    }

    private static void start(Context context, CallNumber callNumber, boolean incoming) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_CALL_NUMBER, callNumber);
        intent.putExtra(EXTRA_INCOMING, incoming);
        context.startActivity(intent);
    }

    /**
     * Removes the call's floating window, if one is shown.
     */
    public void hideFloatingWindow() {
        FloatWindowManager.getInstance(getApplicationContext()).removeFloatWindow();
    }

    /**
     * Minimises the call: its floating window takes the screen's place. A tap on the window
     * removes it and reopens the screen for the current call, if one is still going on.
     */
    public void showFloatingWindowAndFinish() {
        final Context context = getApplicationContext();
        final FloatWindowManager window = FloatWindowManager.getInstance(context);
        window.createFloatWindow(context, R.drawable.icon_min_call);
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.removeFloatWindow();
                SipPhoneCall call = JMVoIPToolkit.instance().getSipCallManager().getCurrentCall();
                if (call != null) {
                    startActivityForCallControl(context, call.getCallNumberExtInfo());
                }
            }
        });
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean incoming = getIntent().getBooleanExtra(EXTRA_INCOMING, false);
        if (incoming) {
            JMVoIPToolkit.instance().registerListener(this);
        }
        if (savedInstanceState == null) {
            show(incoming ? InComingCallFragment.newInstance()
                    : InCallFragment.newInstance(getIntent().<CallNumber>getParcelableExtra(EXTRA_CALL_NUMBER), true, false, false));
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CallEvents.CallConnectedEvent event) {
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof InComingCallFragment) {
            show(InCallFragment.newInstance(event.getCall().getCallNumberExtInfo(), false, false, false));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof GzbBaseFragment && ((GzbBaseFragment) fragment).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        JMVoIPToolkit.instance().unregisterListener(this);
        super.onDestroy();
    }
}
