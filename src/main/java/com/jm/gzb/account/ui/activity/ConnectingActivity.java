package com.jm.gzb.account.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Brings the app up when an event arrives while it is not running, then goes on to the screen the
 * event needs (the intent passed in) and closes.
 */
public class ConnectingActivity extends Activity {

    private static final String EXTRA_NEXT_INTENT = "EXTRA_NEXT_INTENT";

    public static void startConnectingActivity(Context context, Intent next) {
        Intent intent = new Intent(context, ConnectingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_NEXT_INTENT, next);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent next = getIntent().getParcelableExtra(EXTRA_NEXT_INTENT);
        if (next != null) {
            startActivity(next);
        }
        finish();
    }
}
