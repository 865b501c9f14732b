/*
 * Keeps at most one floating call window on screen through the system WindowManager and lets
 * callers change its text, click handling and visibility. createFloatWindow builds and adds the
 * view once. The setters and isWindowShowing act on that same view and do nothing while none
 * exists. removeFloatWindow takes the view off and clears the reference so a later create can add
 * a fresh one. checkOp uses reflection to report whether the overlay app-op is allowed for this
 * package.
 */
package com.velreren.gzb.view;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class FloatWindowManager {
    private static final String TAG = "FloatWindowManager";
    private Context context;
    private WindowManager mWindowManager;

    private SipCallFloatWindowView sipCallWindow;
    private static FloatWindowManager floatWindowManager;
    public FloatWindowManager(Context context) {
        this.context = context;
    }
    /**
     * Creates the shared instance lazily. Later calls return it and ignore the context they pass,
     * so the first caller's context is the one used to get the WindowManager.
     */
    public static FloatWindowManager getInstance(Context context){
        if (floatWindowManager == null){
            floatWindowManager = new FloatWindowManager(context);
        }
        return floatWindowManager;
    }
    /**
     * 创建悬浮窗。
     */
    public  void createFloatWindow(Context context, int width) {
        WindowManager windowManager = getWindowManager();
        try {
            // A second call while a window exists does nothing, so a new width only takes effect
            // after removeFloatWindow.
            if (sipCallWindow == null) {
                sipCallWindow = new SipCallFloatWindowView(context, width);
                Log.e(TAG, "addView");
                windowManager.addView(sipCallWindow, sipCallWindow.floatWindowParams);
            }
        }catch (Exception e){
            Log.e(TAG,"can not create float window.",e);
            // Clearing the reference after a failed add lets the next call try again instead of
            // treating the window as shown.
            sipCallWindow = null;
        }
    }
    public void removeFloatWindow() {
        if (sipCallWindow != null) {
            WindowManager windowManager = getWindowManager();
            Log.e(TAG, "removeView()");
            windowManager.removeView(sipCallWindow);
            sipCallWindow = null;
        }
    }

    public  void setOnClickListener(View.OnClickListener onClickListener){
        if (sipCallWindow != null) sipCallWindow.setOnClickListener(onClickListener);
    }
    public  void setButtonText(int resId){
        if (sipCallWindow != null) sipCallWindow.setText(resId);
    }
    /**
     * 是否正在显示
     */
    public boolean isWindowShowing(){
        // False both when no window exists and when it has been set INVISIBLE or GONE.
        return sipCallWindow != null && sipCallWindow.getVisibility() == View.VISIBLE;
    }
    public void setFloatWindowVisibility(int visibility){
        if (sipCallWindow != null) sipCallWindow.setVisibility(visibility);
    }
    /**
     * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
     * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
     */
    private WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    public boolean checkOp(Context context) {
        final int OP_SYSTEM_ALERT_WINDOW = 24; // 对应AppOpsManager.OP_SYSTEM_ALERT_WINDOW

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class clazz = AppOpsManager.class;
                Method method = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Calls the hidden checkOp(op, uid, packageName) on AppOpsManager by reflection.
                // Any lookup or invocation failure lands in the catch and counts as not allowed.
                int result = (int) method.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
                Log.d(TAG, "checkOp: " + result);
                return (result == AppOpsManager.MODE_ALLOWED);

            } catch (Exception e) {
                Log.e(TAG, "checkOp failed:", e);
                return false;
            }
        } else {

            Log.e(TAG, "Below API 19 cannot invoke!");

            return false;
        }
    }
}
