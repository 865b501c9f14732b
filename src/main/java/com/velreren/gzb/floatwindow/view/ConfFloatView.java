package com.velreren.gzb.floatwindow.view;

import android.content.Context;

import com.velreren.gzb.R;
import com.velreren.gzb.floatwindow.MotionEventListener;

/**
 * Float window shown while a conference runs in the background; it behaves as the call window
 * with the conference icon.
 */
public class ConfFloatView extends CallFloatView {

    public ConfFloatView(Context context, int statusBarHeight, MotionEventListener motionEventListener) {
        super(context, statusBarHeight, motionEventListener);
    }

    @Override
    int getIconRes() {
        return R.drawable.icon_float_window_metting;
    }
}
