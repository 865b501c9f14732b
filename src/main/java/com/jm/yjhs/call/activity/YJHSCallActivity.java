package com.jm.yjhs.call.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The one-key call screen: calls a trunk number, or takes over the call already in progress when
 * no number is given; url is the page shown with it.
 */
public class YJHSCallActivity extends AppCompatActivity {

    public static final String EXTRA_TRUNK_NUMBER = "EXTRA_TRUNK_NUMBER";
    public static final String EXTRA_URL = "EXTRA_URL";

    public static void startActivityForCallControl(Activity activity, String trunkNumber, String url) {
        start(activity, trunkNumber, url);
    }

    public static void startActivityForCall(Activity activity, String trunkNumber, String url) {
        start(activity, trunkNumber, url);
    }

    private static void start(Activity activity, String trunkNumber, String url) {
        Intent intent = new Intent(activity, YJHSCallActivity.class);
        intent.putExtra(EXTRA_TRUNK_NUMBER, trunkNumber);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        String trunkNumber = getIntent().getStringExtra(EXTRA_TRUNK_NUMBER);
        view.setText(TextUtils.isEmpty(trunkNumber) ? getIntent().getStringExtra(EXTRA_URL) : trunkNumber);
        setContentView(view);
    }
}
