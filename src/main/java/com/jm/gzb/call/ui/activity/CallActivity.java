package com.jm.gzb.call.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jm.gzb.R;
import com.jm.voiptoolkit.entity.CallNumber;
import com.velreren.gzb.floatwindow.FloatWindowManager;

/**
 * The call screen for one number: an outgoing call the user placed, or an incoming one.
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
     * Minimises the call: its floating window takes the screen's place.
     */
    public void showFloatingWindowAndFinish() {
        FloatWindowManager.getInstance(getApplicationContext()).createFloatWindow(getApplicationContext(), R.drawable.icon_min_call);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallNumber callNumber = getIntent().getParcelableExtra(EXTRA_CALL_NUMBER);
        TextView view = new TextView(this);
        if (callNumber != null) {
            view.setText(callNumber.getUserName() != null ? callNumber.getUserName() : callNumber.getCallNumber());
        }
        setContentView(view);
    }
}
