/*
 * Maps an integer window type to a new floating view. CALL, CONF, INTERCOME and YJHS each build
 * their own GzbFloatView subclass from the given context, background resource and listener. Every
 * call builds a fresh view; callers such as NewFloatWindowManager decide whether to keep it.
 */
package com.velreren.gzb.floatwindow;

import android.content.Context;

import com.velreren.gzb.floatwindow.view.CallFloatView;
import com.velreren.gzb.floatwindow.view.ConfFloatView;
import com.velreren.gzb.floatwindow.view.GzbFloatView;
import com.velreren.gzb.floatwindow.view.IntercomFloatView;
import com.velreren.gzb.floatwindow.view.YjhsFloatView;

/**
 * 悬浮窗口管理
 */
public enum FloatWindowFactory {
    INSTANCE;

    public static final int CALL = 0;
    public static final int CONF = 1;
    public static final int INTERCOME = 2;
    public static final int YJHS = 3;

    public GzbFloatView getGzbFloatView(Context context, int type, int floatBackground,
                                        MotionEventListener listener) {
        GzbFloatView gzbFloatView = null;
        // Any other type matches no case, and null is returned.
        switch (type) {
            case CALL:
                gzbFloatView = new CallFloatView(context, floatBackground, listener);
                break;
            case CONF:
                gzbFloatView = new ConfFloatView(context, floatBackground, listener);
                break;
            case INTERCOME:
                gzbFloatView = new IntercomFloatView(context, floatBackground, listener);
                break;
            case YJHS:
                gzbFloatView = new YjhsFloatView(context, floatBackground, listener);
                break;
        }
        return gzbFloatView;
    }

}
