/*
 * Float view that keeps the base class's inflation and click wiring but supplies neither a touch
 * listener nor window layout parameters: both hooks return null, onClick does nothing and a long
 * click on the root view is reported as consumed.
 */
package com.velreren.gzb.floatwindow.view;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.velreren.gzb.floatwindow.MotionEventListener;

/**
 * Title: YjhsFloatView
 * Description:
 * yjhs floatview
 */

public class YjhsFloatView extends GzbFloatView {

    public YjhsFloatView(Context context, int statusBarHeight, MotionEventListener motionEventListener) {
        super(context, statusBarHeight, motionEventListener);
    }


    @Override
    WindowManager.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    View.OnTouchListener getGzbFloatViewOnTouchListener() {
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
