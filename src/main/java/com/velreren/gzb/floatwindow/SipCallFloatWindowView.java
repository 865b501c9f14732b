/*
 * A draggable overlay button for a SIP call: it inflates its layout, sets up WindowManager
 * parameters for an overlay window, and moves that window as the user drags. On touch-down it
 * records where inside the view the finger is. On move it places the window's top-left corner at
 * the finger minus that offset. On release it either treats a short movement as a click or
 * animates the window sideways toward the screen's longer dimension. floatWindowParams is shared
 * by the constructor, the drag code and the animation, and callers add the view to a WindowManager
 * with it.
 */
package com.velreren.gzb.floatwindow;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.gzb.R;

import java.lang.reflect.Field;

public class SipCallFloatWindowView extends LinearLayout {

    public int statusBarHeight;
    public int viewWidth;
    public int viewHeight;
    public WindowManager.LayoutParams floatWindowParams;
    private WindowManager windowManager;
    private ValueAnimator animator;
    private static String TAG = "SipCallFloatWindowView";

    private float xInScreen;
    private float yInScreen;
    private float xDownInScreen;
    private float yDownInScreen;
    private float xInView;
    private float yInView;

    private View.OnClickListener listener;
    private TextView percentView;

    public SipCallFloatWindowView(final Context context, int drawableId) {
        super(context);
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.sipcall_float_window, this);
        View view = findViewById(R.id.float_window_layout);
        // The window size is taken from the inflated inner layout's layout params, so it follows
        // that layout's declared width and height.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
        statusBarHeight = getStatusBarHeight();

        // A missing or invalid drawable id is ignored, and the layout's own background stays.
        try {
            Resources resources = context.getResources();
            Drawable backup = resources.getDrawable(drawableId);
            if(backup != null){
                view.setBackground(backup);
            }
        }catch (Exception e){
        }

        floatWindowParams = new WindowManager.LayoutParams();
        int version = Build.VERSION.SDK_INT;
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions
        // use TYPE_PHONE.
        if(version >= Build.VERSION_CODES.O){
            floatWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            floatWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        floatWindowParams.format = PixelFormat.RGBA_8888;

        // 不获取焦点，窗口外的触摸事件交给后面的窗口处理
        floatWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        floatWindowParams.windowAnimations = android.R.style.Animation_Translucent;

        floatWindowParams.gravity = Gravity.LEFT|Gravity.TOP;

        floatWindowParams.width = viewWidth;
        floatWindowParams.height = viewHeight;
        // x starts at the screen's longer dimension in either orientation, for example 1920 on a
        // 1080x1920 screen.
        floatWindowParams.x  = (int)getScreenLongerSize();

        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int heightPixels = windowManager.getDefaultDisplay().getHeight();
        // Starts three quarters down the display: for 1920 pixels, y = 1920 - 480 = 1440.
        floatWindowParams.y = heightPixels - heightPixels/4;
    }

    /**
     * Returns the larger of the display's width and height, so the value stays the same when the
     * screen rotates.
     */
    private float getScreenLongerSize(){
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getSize( outSize);
        if(outSize.y > outSize.x){
            return outSize.y;
        }else {
            return outSize.x;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a running glide so that its frames do not fight the new drag.
                if (animator != null) {
                    animator.cancel();
                }
                // The finger's offset inside the view, kept so the window does not jump to put its
                // corner under the finger.
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                // The status bar height is subtracted here and in MOVE, so down and move positions
                // share the same origin.
                yDownInScreen = event.getRawY() - statusBarHeight;
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY()- statusBarHeight;
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // A release within 10 px of the down point on both axes is a click. With a 60 px
                // status bar, down at (500, 800) stores (500, 740); up at (505, 806) gives
                // distances 5 and 6, so the listener fires.
                if (Math.abs(xDownInScreen - event.getRawX()) < 10 &&
                        Math.abs(yDownInScreen - (event.getRawY() - getStatusBarHeight())) < 10) {
                    if (listener != null) {
                        listener.onClick(this);
                    }
                }else {
                    // Otherwise the window glides from the release point to the same raw y, at x
                    // equal to the screen's longer dimension.
                    scroll(new MyPoint(event.getRawX(), event.getRawY()),
                            new MyPoint(getScreenLongerSize(), event.getRawY()));
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so ordinary View click handling never runs; clicks reach the
        // stored listener only through the code above.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener listener){
        this.listener = listener;
    }

    public void setText(int resId){
        if(percentView != null){
            percentView.setText(resId);
        }
    }

    private void updateViewPosition() {
        // For example, a finger at raw x 600 that is 40 px into the view gives window x 560.
        floatWindowParams.x  = (int) (xInScreen - xInView);
        floatWindowParams.y  = (int) (yInScreen - yInView);
        windowManager.updateViewLayout(this, floatWindowParams);
    }

    /**
     * Reads the platform's internal status_bar_height dimension by reflection and returns 0 if any
     * step fails. The lookup repeats on every call, including on each animation frame.
     */
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x= (Integer) field.get(obj);
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void scroll(MyPoint st, MyPoint et) {
        // Each release builds a new 500 ms animation and stores it, so the next touch-down can
        // cancel it.
        animator = ValueAnimator.ofObject(new MyTypeEvaluator(), st, et);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    MyPoint point = (MyPoint) animation.getAnimatedValue();
                    // The start point holds raw y, so subtracting both the touch offset and the
                    // status bar height positions the window the same way MOVE does.
                    floatWindowParams.x = (int) (point.x - xInView);
                    floatWindowParams.y = (int) (point.y - yInView - getStatusBarHeight());
                    windowManager.updateViewLayout(SipCallFloatWindowView.this, floatWindowParams);
                }catch (Exception e){
                    Log.e(TAG, "onAnimationUpdate failed");
                }
            }
        });
        animator.start();

    }

    class MyPoint{
        float x;
        float y;

        public MyPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "MyPoint{" +
                    "x=" + x +
                    ", y=" + y +
                    '}';
        }
    }

    class MyTypeEvaluator implements TypeEvaluator<MyPoint>{

        @Override
        public MyPoint evaluate(float v, MyPoint s, MyPoint e) {
            // Linear interpolation on each axis: from (100, 500) to (1920, 500) at fraction 0.5
            // gives (1010, 500).
            return new MyPoint(s.x + (e.x - s.x) * v, s.y + (e.y - s.y) * v);
        }
    }
}
