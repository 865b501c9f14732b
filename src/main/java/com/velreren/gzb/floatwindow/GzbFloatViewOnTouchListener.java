/*
 * Abstract touch listener that keeps a floating window's layout params and WindowManager, so that
 * subclasses' onTouch can change the params and apply them to that window.
 */
package com.velreren.gzb.floatwindow;

import android.view.View;
import android.view.WindowManager;

public abstract class GzbFloatViewOnTouchListener implements View.OnTouchListener {

    WindowManager windowManager;
    WindowManager.LayoutParams wl;

    public GzbFloatViewOnTouchListener(WindowManager.LayoutParams wl, WindowManager windowManager){
        this.wl = wl;
        this.windowManager = windowManager;
    }

}
