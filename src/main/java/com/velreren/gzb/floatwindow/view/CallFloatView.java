package com.velreren.gzb.floatwindow.view;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.gzb.MainActivity;
import com.velreren.gzb.R;
import com.velreren.gzb.floatwindow.GzbFloatViewOnTouchListener;
import com.velreren.gzb.floatwindow.MotionEventListener;
import com.velreren.gzb.utils.DensityUtils;

/**
 * Float window shown while a call runs in the background: an icon with a short text. It can be
 * dragged; a tap brings MainActivity to the front and then reports the click to the listener.
 */
public class CallFloatView extends GzbFloatView {

    /** moves shorter than this (dp) still count as a tap */
    private static final int rangeDp = 10;

    /** true once the finger left the tap range during this touch */
    boolean everMove;

    public CallFloatView(Context context, int statusBarHeight, MotionEventListener motionEventListener) {
        super(context, statusBarHeight, motionEventListener);
        ImageView img = floatRootView.findViewById(R.id.img);
        img.setImageResource(getIconRes());
        TextView textShow = floatRootView.findViewById(R.id.textShow);
        textShow.setText(R.string.qx_conferenceisbusy);
        textShow.setVisibility(View.VISIBLE);
    }

    int getIconRes() {
        return R.drawable.icon_min_call;
    }

    @Override
    WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams layoutParam = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParam.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParam.format = PixelFormat.RGBA_8888;
        layoutParam.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParam.gravity = Gravity.RIGHT | Gravity.TOP;
        // Right edge, a quarter down the screen, clear of the status bar.
        int displayHeight = windowManager.getDefaultDisplay().getHeight();
        layoutParam.x = DensityUtils.dip2px(context, 20);
        layoutParam.y = displayHeight / 4 + statusBarHeight;
        return layoutParam;
    }

    @Override
    View.OnTouchListener getGzbFloatViewOnTouchListener() {
        return new GzbFloatViewOnTouchListener(layoutParam, windowManager) {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        xDownInScreen = motionEvent.getRawX();
                        yDownInScreen = motionEvent.getRawY() - statusBarHeight;
                        xInView = motionEvent.getX();
                        yInView = motionEvent.getY();
                        everMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        xInScreen = motionEvent.getRawX();
                        yInScreen = motionEvent.getRawY() - statusBarHeight;
                        int range = DensityUtils.dip2px(context, rangeDp);
                        if (Math.abs(xInScreen - xDownInScreen) >= range || Math.abs(yInScreen - yDownInScreen) >= range) {
                            everMove = true;
                        }
                        if (everMove) {
                            // Gravity is RIGHT|TOP, so x counts from the right edge.
                            layoutParam.x = (int) (windowManager.getDefaultDisplay().getWidth() - xInScreen - (view.getWidth() - xInView));
                            layoutParam.y = (int) (yInScreen - yInView);
                            windowManager.updateViewLayout(floatRootView, layoutParam);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!everMove) {
                            onGzbFloatClick(view);
                        }
                        everMove = false;
                        return true;
                }
                return false;
            }
        };
    }

    /** brings MainActivity forward, then reports the click */
    public void onGzbFloatClick(View v) {
        Intent intent = new Intent(context, MainActivity.class);
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        motionEventListener.onClick(v);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
