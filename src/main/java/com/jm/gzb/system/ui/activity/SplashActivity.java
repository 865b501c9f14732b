package com.jm.gzb.system.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velreren.gzb.MainActivity;

/**
 * The start screen when the app was not running: it opens the main screen with the extras it was
 * given (e.g. an incoming call to show) and closes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
