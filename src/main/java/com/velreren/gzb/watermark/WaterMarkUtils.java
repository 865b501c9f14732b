package com.velreren.gzb.watermark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.velreren.gzb.utils.MethodChannelUtils;

/**
 * Keeps the watermark and screenshot settings Dart sends, and draws the watermark over a screen.
 */
public class WaterMarkUtils {

    private static String sWaterMarkString = "";
    private static WaterMarkCfg sWaterMarkCfg;
    private static boolean sSecureEnabled = false;

    /**
     * An empty string clears the watermark. Otherwise the string must be the JSON of a
     * WaterMarkCfg; a malformed one throws and the previous setting stays.
     */
    public static void setWaterMarkString(String config) {
        WaterMarkCfg cfg = null;
        if (!TextUtils.isEmpty(config)) {
            cfg = JSON.parseObject(config, WaterMarkCfg.class);
        }
        sWaterMarkCfg = cfg;
        sWaterMarkString = config == null ? "" : config;
    }

    public static String getWaterMarkString() {
        return sWaterMarkString;
    }

    /**
     * Null when no watermark is set, it is disabled, or it has no text.
     */
    public static WaterMarkCfg getWaterMarkConfig(Context context) {
        WaterMarkCfg cfg = sWaterMarkCfg;
        if (cfg == null || !cfg.isEnable() || TextUtils.isEmpty(cfg.getContent())) {
            return null;
        }
        return cfg;
    }

    public static void setSecureEnabled(boolean enabled) {
        sSecureEnabled = enabled;
    }

    public static boolean getSecureEnabled() {
        return sSecureEnabled;
    }

    public static void setWindowSecure(Activity activity, boolean secure) {
        MethodChannelUtils.setWindowSecure(activity, secure);
    }

    /**
     * Adds a view that tiles the watermark text, rotated, over the whole of the given container.
     */
    public static void buildWaterMark(Activity activity, WaterMarkCfg cfg, ViewGroup container) {
        container.removeAllViews();
        container.addView(new WaterMarkView(activity, cfg),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static class WaterMarkView extends View {
        private final WaterMarkCfg mCfg;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        WaterMarkView(Context context, WaterMarkCfg cfg) {
            super(context);
            mCfg = cfg;
            mPaint.setColor(Color.parseColor(cfg.getTextColor()));
            mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, cfg.getTextSize(),
                    context.getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            String text = mCfg.getContent();
            float textWidth = mPaint.measureText(text);
            float stepX = textWidth + mPaint.getTextSize() * 4;
            float stepY = mPaint.getTextSize() * 6;
            int diagonal = (int) Math.hypot(getWidth(), getHeight());
            canvas.save();
            canvas.rotate(mCfg.getRotation(), getWidth() / 2f, getHeight() / 2f);
            for (float y = -diagonal; y < diagonal; y += stepY) {
                for (float x = -diagonal; x < diagonal; x += stepX) {
                    canvas.drawText(text, x, y, mPaint);
                }
            }
            canvas.restore();
        }
    }
}
