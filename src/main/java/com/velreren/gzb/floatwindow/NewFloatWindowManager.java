/*
 * Keeps at most one floating view per window type: it builds the view through FloatWindowFactory
 * on the first show and reuses it later. showFloat shows a type, hideFloat hides every view and
 * forgets them all, and setIntercomRoleState forwards state to the intercom view if one exists.
 */
package com.velreren.gzb.floatwindow;

import android.content.Context;

import com.velreren.gzb.floatwindow.view.GzbFloatView;
import com.velreren.gzb.floatwindow.view.IntercomFloatView;

import java.util.HashMap;
import java.util.Map;

public enum NewFloatWindowManager {
    INSTANCE;

    public static final int CALL = 0;
    public static final int CONF = 1;
    public static final int INTERCOME = 2;
    public static final int YJHS = 3;

    /**
     * Filled by showFloat and emptied only by hideFloat.
     */
    Map<Integer, GzbFloatView> viewMap = new HashMap<>();

    FloatWindowFactory floatWindowFactory = FloatWindowFactory.INSTANCE;

    // 显示悬浮窗，不存在时先创建。
    public boolean showFloat(Context context, int type, int width, int height,
                          int floatBackground, MotionEventListener listener) {
        // For a cached view the size, background and listener arguments are ignored; only show is
        // called again.
        GzbFloatView gzbFloatView = viewMap.get(type);
        if (gzbFloatView != null) {
            gzbFloatView.show();
        } else {
            // type must be one of the four constants. For any other value the factory returns null
            // and the next line throws NullPointerException.
            gzbFloatView = floatWindowFactory.getGzbFloatView(context, type,
                    floatBackground, listener);
            gzbFloatView.setFloatRootViewWidth(width);
            gzbFloatView.setFloatRootViewHeight(height);
            viewMap.put(type, gzbFloatView);
            gzbFloatView.show();
        }
        return true;
    }

    /**
     * Same flow as the overload above, but it leaves the root size as the view class sets it.
     */
    public boolean showFloat(Context context, int type,
                          int floatBackground, MotionEventListener listener) {
        GzbFloatView gzbFloatView = viewMap.get(type);
        if (gzbFloatView != null) {
            gzbFloatView.show();
        } else {
            gzbFloatView = floatWindowFactory.getGzbFloatView(context, type,
                    floatBackground, listener);
            viewMap.put(type, gzbFloatView);
            gzbFloatView.show();
        }
        return true;
    }

    public void hideFloat() {
        for (Map.Entry<Integer, GzbFloatView> entry : viewMap.entrySet()) {
            entry.getValue().hide();
        }
        // Because the map is cleared, the next showFloat builds new views that take the new
        // listeners and sizes.
        viewMap.clear();
    }

    public void setIntercomRoleState(int role, int state, int totalSecond) {
        GzbFloatView gzbFloatView = viewMap.get(INTERCOME);
        // Does nothing unless an intercom view was shown and not yet cleared by hideFloat.
        if(gzbFloatView == null) return;
        if(gzbFloatView instanceof IntercomFloatView) {
            ((IntercomFloatView) gzbFloatView).setIntercomRoleState(role, state, totalSecond);
        }
    }
}
