package com.jm.gzb.call.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen to dial a number for a new call.
 */
public class MakeCallActivity extends AppCompatActivity {

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MakeCallActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText number = new EditText(this);
        number.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
        setContentView(number);
    }
}
