/*
 * Shows and removes a single draggable call overlay, a SipCallFloatWindowView added to the system
 * WindowManager, and checks through AppOpsManager whether the app may draw it. createFloatWindow
 * must run before the click, text and visibility setters, which do nothing while no window exists.
 * removeFloatWindow detaches the window so that a new one can be created. The WindowManager comes
 * from the constructor's context and is fetched once, then cached.
 */
package com.velreren.gzb.floatwindow;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class FloatWindowManager {

    private SipCallFloatWindowView sipCallWindow;
    private Context context;
    private WindowManager mWindowManager;
    private static final String TAG = "FloatWindowManager";
    private static FloatWindowManager floatWindowManager;

    public FloatWindowManager(Context context){
        this.context = context;
    }

    /**
     * Created lazily without synchronization. The first caller's context is kept, and contexts
     * passed in later calls are ignored.
     */
    public static FloatWindowManager getInstance(Context context){
        if(floatWindowManager == null) {
            floatWindowManager = new FloatWindowManager(context);
        }
        return floatWindowManager;
    }

    /**
     * The view is inflated with this method's context but added through the manager of the
     * constructor's context. A call while a window already exists does nothing, even with a
     * different background.
     */
    public void createFloatWindow(Context context, int floatBackground){
        WindowManager mWindowManager = getWindowManager();
        try {
            if(sipCallWindow == null){
                sipCallWindow = new SipCallFloatWindowView(context, floatBackground);
                Log.e(TAG, "addView");
                mWindowManager.addView(sipCallWindow, sipCallWindow.floatWindowParams);
            }
        }catch (Exception e){
            // Clearing the field lets a later call try again, rather than treating a failed add as
            // a shown window.
            Log.e(TAG, "can not create float window.", e);
            sipCallWindow = null;
        }
    }

    public void removeFloatWindow(){
        if(sipCallWindow != null){
            WindowManager mWindowManager = getWindowManager();
            Log.e(TAG, "removeView()");
            mWindowManager.removeView(sipCallWindow);
            sipCallWindow = null;
        }
    }

    public void setOnClickListener(View.OnClickListener listener){
        if(sipCallWindow != null){
            sipCallWindow.setOnClickListener(listener);
        }
    }

    public void setButtonText(int resId){
        if(sipCallWindow != null){
            sipCallWindow.setText(resId);
        }
    }

    /**
     * True only while a window exists and has not been hidden through setFloatWindowVisibility.
     */
    public boolean isWindowShowing(){
        return sipCallWindow != null  && sipCallWindow.getVisibility() == View.VISIBLE;
    }

    public void setFloatWindowVisibility(int visibility){
        if(sipCallWindow != null){
            sipCallWindow.setVisibility(visibility);
        }
    }

    private WindowManager getWindowManager(){
        if(mWindowManager == null){
            mWindowManager =(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }


    /**
     * 检查悬浮窗权限（AppOps 24）
     */
    public boolean checkOp(Context context){
        // Calls the hidden AppOpsManager.checkOp(int, int, String) by reflection with op 24, the
        // calling uid and this package. Only MODE_ALLOWED counts as granted; a missing method, any
        // exception, or an API level below KITKAT gives false.
        int version = Build.VERSION.SDK_INT;
        if(version >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class<AppOpsManager> clazz = AppOpsManager.class;
            Method method = null;
            try {
                method = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int mode = (Integer)method.invoke(manager, 24, Binder.getCallingUid(), context.getPackageName());
                Log.d(TAG, "checkOp: "+mode);
                return mode == AppOpsManager.MODE_ALLOWED;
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
