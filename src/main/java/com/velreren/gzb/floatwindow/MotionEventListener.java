/*
 * Turns view clicks and argument-free long-press calls into abstract callbacks carrying the window
 * type given to the constructor, so one handler class can serve several float window types.
 */
package com.velreren.gzb.floatwindow;

import android.view.View;

public abstract class MotionEventListener implements View.OnClickListener{

    static final String TAG = "MotionEventListener";

    public MotionEventListener(int type) {
        this.type = type;
    }

    int type = 0;

    public abstract void onLongClickDown(int type);
    public abstract void onLongClickUp(int type);
    public abstract void onClick(int type);

    @Override
    public void onClick(View view) {
        onClick(type);
    }

    public void onLongClickDown(){
        onLongClickDown(type);
    }
    public void onLongClickUp(){
        onLongClickUp(type);
    }

}
