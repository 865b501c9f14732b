package com.jm.gbox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Casts the call or conference to a TV box: shows the number the box is paired for.
 */
public class TVScreenCodeActivity extends AppCompatActivity {

    public static final String EXTRA_IS_CONFERENCE = "EXTRA_IS_CONFERENCE";
    public static final String EXTRA_NUMBER = "EXTRA_NUMBER";

    public static void startActivity(Context context, boolean isConference, String number) {
        Intent intent = new Intent(context, TVScreenCodeActivity.class);
        intent.putExtra(EXTRA_IS_CONFERENCE, isConference);
        intent.putExtra(EXTRA_NUMBER, number);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra(EXTRA_NUMBER));
        setContentView(view);
    }
}
