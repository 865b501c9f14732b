/*
 * Floating overlay views: each instance inflates one root layout, wires its touch, click and
 * long-click handling, and adds or removes that view through the system WindowManager. Subclasses
 * supply the touch listener and the window layout parameters. Both hooks are called from the
 * constructors, so an override runs before the subclass's own field initializers and constructor
 * body. show() rebuilds the parameters and adds the view, hide() removes it, and the tracking
 * fields at the end hold per-gesture state that subclass listeners read and write.
 */
package com.velreren.gzb.floatwindow.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.velreren.gzb.R;
import com.velreren.gzb.floatwindow.MotionEventListener;
import com.velreren.gzb.utils.DensityUtils;

/**
 * Title: FloatView
 * Description:
 *      floatView
 */
public abstract class GzbFloatView implements View.OnClickListener, View.OnLongClickListener {

    /** windowManager */
    WindowManager windowManager;

    /** root view of the float window */
    View floatRootView;

    DisplayMetrics outMetrics = new DisplayMetrics();

    /** floatRootViewWidth */
    int floatRootViewWidth = 0;

    /** floatRootViewHeight */
    int floatRootViewHeight = 0;

    /** gzbMotionEventListener callback */
    MotionEventListener motionEventListener;

    /** layoutParam */
    WindowManager.LayoutParams layoutParam;

    /**
     * Used for inflation, dp conversion in the size setters and subclass hooks; it is assigned
     * first in both constructors because getLayoutParams overrides may read it.
     */
    Context context;

    /**
     * Pixel height that subclass touch code subtracts from raw Y; it is assigned only after
     * getLayoutParams has already run.
     */
    int statusBarHeight;

    /** init */
    public GzbFloatView(Context context, int floatRootViewWidth, int floatRootViewHeight, int statusBarHeight, MotionEventListener motionEventListener) {

        /** get windowManager */
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        /** get floatRootView */
        floatRootView = LayoutInflater.from(context).inflate(R.layout.activity_float_item,null);

        /** floatRootView ontouch */
        floatRootView.setOnTouchListener(getGzbFloatViewOnTouchListener());
        /** floatRootView onclick */
        floatRootView.setOnClickListener(this);
        /** floatRootView onlongclick */
        floatRootView.setOnLongClickListener(this);



        this.motionEventListener = motionEventListener;

        /** set floatview layoutParam*/
        layoutParam = getLayoutParams();

        this.statusBarHeight = statusBarHeight;

        /** set floatview width and height*/
        this.floatRootViewWidth = floatRootViewWidth;
        this.floatRootViewHeight = floatRootViewHeight;

    }

    /** init */
    public GzbFloatView(Context context, int statusBarHeight, MotionEventListener motionEventListener) {

        /** get windowManager */
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        /** get floatRootView */
        floatRootView = LayoutInflater.from(context).inflate(R.layout.activity_float_item,null);

        /** floatRootView ontouch */
        floatRootView.setOnTouchListener(getGzbFloatViewOnTouchListener());

        /** floatRootView onclick */
        floatRootView.setOnClickListener(this);

        /** floatRootView onlongclick */
        floatRootView.setOnLongClickListener(this);

        this.motionEventListener = motionEventListener;

        /** set floatview layoutParam*/
        layoutParam = getLayoutParams();

        this.statusBarHeight = statusBarHeight;

    }

    /** float view onTouchListener  */
    abstract View.OnTouchListener getGzbFloatViewOnTouchListener();

    /**float view layoutparam */
    abstract WindowManager.LayoutParams getLayoutParams();

    /** show */
    public void show() {

        /** reset get layoutparam */
        WindowManager.LayoutParams layoutParam = getLayoutParams();
        /** set  */
        this.layoutParam = layoutParam;

        // The rebuilt parameters replace the field, so later drag updates edit the same object the
        // window was added with; adding the root view while it is still attached makes
        // WindowManager throw, so show must not repeat before hide.
        windowManager.addView(floatRootView, layoutParam);
    }

    /** hide */
    public void hide() {
        // The root view and its listeners stay in place, so a later show() can add the same view
        // again.
        windowManager.removeView(floatRootView);
    }

    public int getFloatRootViewWidth() {
        return floatRootViewWidth;
    }

    public void setFloatRootViewWidth(int floatRootViewWidth) {
        // The argument is in dp; the field keeps the converted pixel value that the getter
        // returns.
        this.floatRootViewWidth = DensityUtils.dip2px(context,floatRootViewWidth);
    }

    public int getFloatRootViewHeight() {
        return floatRootViewHeight;
    }

    public void setFloatRootViewHeight(int floatRootViewHeight) {
        this.floatRootViewHeight = DensityUtils.dip2px(context,floatRootViewHeight);
    }



    /**
     * Raw touch-down position; subclass code offsets its Y by statusBarHeight.
     */
    float xDownInScreen;

    float yDownInScreen;

    float xInScreen;

    float yInScreen;

    /**
     * Touch offset inside the view at touch-down, subtracted when placing the window so it keeps
     * its grab point.
     */
    float xInView;

    float yInView;

    /**
     * Millisecond time of the last accepted touch-down, set back to 0 when a gesture ends.
     */
    double touchDownTimes;

    protected int getStatusBarHeight() {
        return 0;
    }

}
