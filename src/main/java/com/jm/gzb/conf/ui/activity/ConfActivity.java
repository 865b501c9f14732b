package com.jm.gzb.conf.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The conference screen; an incoming conference call opens it with the conference's serial number.
 */
public class ConfActivity extends AppCompatActivity {

    public static final String EXTRA_SERIAL_NUMBER = "EXTRA_SERIAL_NUMBER";

    public static void startIncomingCallActivity(Context context, String serialNumber) {
        Intent intent = new Intent(context, ConfActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_SERIAL_NUMBER, serialNumber);
        context.startActivity(intent);
    }

    public static void startConfControlActivity(Context context, String serialNumber) {
        startIncomingCallActivity(context, serialNumber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra(EXTRA_SERIAL_NUMBER));
        setContentView(view);
    }
}
