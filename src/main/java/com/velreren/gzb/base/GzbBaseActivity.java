/*
 * Base activity that wires shared window behaviour into every screen. On creation it may mark the
 * window secure. On start it paints the skin's main background colour onto the view with id
 * baseLayout and onto the status bar. From API 26 attachBaseContext swaps in a UI-mode context.
 * setContentView wraps the caller's layout in a watermark frame when WaterMarkUtils returns a
 * config, and keeps the overlay in mWaterMarkView for initWaterMark, showWaterMark and
 * hideWaterMark.
 */
package com.velreren.gzb.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.R;
import com.velreren.gzb.skin.SkinManager;
import com.velreren.gzb.utils.MethodChannelUtils;
import com.velreren.gzb.utils.UIModeUtils;
import com.velreren.gzb.watermark.WaterMarkCfg;
import com.velreren.gzb.watermark.WaterMarkUtils;

public class GzbBaseActivity extends AppCompatActivity {

    /**
     * Set per instance through getClass(), so log lines carry the concrete subclass name rather
     * than this base class.
     */
    protected String TAG = getClass().getSimpleName();

    //水印
    protected ViewGroup mWaterMarkView;

    private boolean mAdaptCurvedScreen = true;

    public GzbBaseActivity() {
    }

    public void setAdaptCurvedScreen(boolean adaptCurvedScreen) {
        this.mAdaptCurvedScreen = adaptCurvedScreen;
    }

    public void setLayoutExtendShortEdges() {
        if (Build.VERSION.SDK_INT >= 28) {//DisplayCutout属于android P新增的API
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // SHORT_EDGES lets the window draw into the cutout area on the screen's short edges;
            // the changed attributes only apply once written back with setAttributes.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        WaterMarkCfg waterMarkCfg = WaterMarkUtils.getWaterMarkConfig(this);
        if(waterMarkCfg != null) {
            // The wrapper layout becomes the content root, and the caller's layout is inflated
            // into its watermark_container child. The lookups below depend on getContentView,
            // which only finds the wrapper after this super call.
            super.setContentView(R.layout.gzb_fragment_water_mark);
            ViewGroup container = (ViewGroup) getContentView().findViewById(R.id.watermark_container);
            mWaterMarkView = (ViewGroup) getContentView().findViewById(R.id.watermark_view);
            LayoutInflater.from(this).inflate(layoutResId, container);
            // Runs after mWaterMarkView is assigned, since buildWaterMark receives that view.
            initWaterMark(waterMarkCfg);
        } else {
            super.setContentView(layoutResId);
        }
    }

    public void initWaterMark(WaterMarkCfg cfg) {
        if (cfg != null) {
            // Any exception from building the watermark is logged with the current watermark
            // string and swallowed, so the screen still opens without it.
            try {
                WaterMarkUtils.buildWaterMark(this, cfg, mWaterMarkView);
            } catch (Exception e) {
                Log.e(TAG, "CAN NOT BUILD WATER MARK, config:" + WaterMarkUtils.getWaterMarkString(), e);
            }
        } else {
            Log.e(TAG, "cfg is null");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // super receives null instead of savedInstanceState, so the superclass restores nothing
        // from the bundle here; the bundle is only reported in the log below.
        super.onCreate(null);

        if (WaterMarkUtils.getSecureEnabled()) {
            MethodChannelUtils.setWindowSecure(this, true);
        }

        Log.i(TAG, "onCreate savedInstanceState is " + (savedInstanceState == null ? "null" : "not null")
                + ", taskId:" + getTaskId());
    }

    /**
     * Weights the channels 0.299/0.587/0.114 into a luminance out of 255 and returns true when one
     * minus that ratio is below 0.5. Grey 128 gives 1 − 128/255 ≈ 0.498, so it counts as light;
     * grey 127 gives ≈ 0.502, so it counts as dark.
     */
    public boolean isLightColor(int color) {
        int blue = Color.blue(color);
        int green = Color.green(color);
        int red = Color.red(color);
        double v = 1 - (0.299 * red + 0.587 * green + 0.114 * blue) / 255;
        return v < 0.5;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The skin colour is read again on every start, so a skin change made while the screen was
        // stopped shows when it returns.
        int skinColor = SkinManager.getInstance().getColor(R.color.color_main_bg);
        View baseLayout = findViewById(R.id.baseLayout);
        if (baseLayout != null) {
            baseLayout.setBackgroundColor(skinColor);
        }

        setStatusBarColor(skinColor);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy, taskId:" + getTaskId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume, taskId:" + getTaskId());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState, taskId:" + getTaskId());
    }

    public final View getContentView() {
        ViewGroup viewGroup = (ViewGroup) this.findViewById(android.R.id.content);
        // Returns the root of the layout passed to setContentView, which is the watermark wrapper
        // when one was used, or null before any content is set.
        return viewGroup.getChildAt(0);
    }

    /**
     * Runs the specified action on the UI thread.
     *
     * @param action Action to run.
     */
    protected void runOnWeakMainThread(final Runnable action) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        runOnUiThread(action);
    }

    /**
     * Runs the specified action on the UI thread after the given delay.
     *
     * @param action Action to run.
     */
    protected void runOnWeakMainThread(final Runnable action, long delayMillis) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The alive check above runs only at posting time, so a delayed action still runs if the
        // activity finishes during delayMillis.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(action, delayMillis);
    }

    public void setStatusBarColor(final int statusColor) {
        // Exactly opaque white leaves the status bar untouched, as do versions before Lollipop;
        // any other colour is applied, even near-white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && statusColor != Color.WHITE) {
            Window window = getWindow();
                /*
                    DecorView 是所有 Window 窗口顶级视图容器，包括手机屏幕上看到的看到的状态栏和导航栏都是DecorView的子视图
                 */
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Together with the flag added above, clearing FLAG_TRANSLUCENT_STATUS is needed for
            // setStatusBarColor below to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // setSystemUiVisibility replaces the whole flag set, so either branch also clears any
            // other system UI flags set earlier on the decor view.
            if (isLightColor(statusColor)) {
                //黑色文字
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                //白色文字(默认)
                window.getDecorView().setSystemUiVisibility(0);
            }
            window.setStatusBarColor(statusColor);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            super.attachBaseContext(base);
        } else {
            Context context = UIModeUtils.initAppUiMode(base);
            super.attachBaseContext(context);
        }
    }

    /**
     * Shows the watermark over this screen; it must have been built with one in setContentView.
     */
    public void showWaterMark() {
        if (mWaterMarkView != null) {
            mWaterMarkView.setVisibility(View.VISIBLE);
        }
    }

    public void hideWaterMark() {
        if (mWaterMarkView != null) {
            mWaterMarkView.setVisibility(View.GONE);
        }
    }

    /**
     * Blocks touches on this screen while a request runs; enable() lets them through again.
     */
    public void disable() {
        // Passing the flag as both value and mask changes only that bit and keeps the window's
        // other flags.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void enable() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Colours the view with the skin's colour for colorResId: attrName "background" sets the
     * background colour, "textColor" the text colour of a TextView.
     */
    public void dynamicAddView(View view, String attrName, int colorResId) {
        // A null view, any other attrName, or "textColor" on a view that is not a TextView leaves
        // everything unchanged.
        if (view == null) {
            return;
        }
        int color = SkinManager.getInstance().getColor(colorResId);
        if ("background".equals(attrName)) {
            view.setBackgroundColor(color);
        } else if ("textColor".equals(attrName) && view instanceof android.widget.TextView) {
            ((android.widget.TextView) view).setTextColor(color);
        }
    }
}
