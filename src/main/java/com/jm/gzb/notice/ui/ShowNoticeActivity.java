package com.jm.gzb.notice.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jm.gzb.R;

/**
 * Shows the notices waiting for confirmation; only one such screen is shown at a time.
 */
public class ShowNoticeActivity extends AppCompatActivity {

    private static boolean sShowing;

    public static void showNotice(Context context) {
        Intent intent = new Intent(context, ShowNoticeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static boolean isShowing() {
        return sShowing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(R.string.notice_title);
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sShowing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        sShowing = false;
    }
}
