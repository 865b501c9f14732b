package com.jm.gzb.main.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jm.toolkit.manager.privacy.entity.PlusTabConfig;

/**
 * Shows a main-screen tab opened from the plus tab on its own.
 */
public class PlusTabsContainerActivity extends AppCompatActivity {

    public static final String EXTRA_RELATIVE_ID = "EXTRA_RELATIVE_ID";

    public static void startActivity(Activity activity, PlusTabConfig.Item item) {
        Intent intent = new Intent(activity, PlusTabsContainerActivity.class);
        intent.putExtra(EXTRA_RELATIVE_ID, item.getRelativeId());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra(EXTRA_RELATIVE_ID));
        setContentView(view);
    }
}
