/*
 * Fills a recorder surface with a black frame showing centered white text, redrawn every 30 ms on
 * its own HandlerThread. setText must be given non-empty text before start, or start does nothing.
 * start records the target size and a weak reference to the surface, creates the draw thread on
 * first use and schedules the self-repeating draw runnable. stop cancels the runnable and quits
 * the thread.
 */
package com.velreren.jmrtc_flutter_plugin.recorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class ThumbnailProvider implements AVRecorder.IVideoProvider {

    private String mText;
    /**
     * A weak reference, so this provider does not keep the surface alive; drawing silently stops
     * once the surface is collected.
     */
    private WeakReference<Surface> mSurface;
    /**
     * Holds the screen size from the constructor until start replaces it with the requested size.
     */
    private int mWidth;
    private int mHeight;

    private HandlerThread mDrawThread;
    private Handler mHandler;

    public ThumbnailProvider(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics = Resources.getSystem().getDisplayMetrics();
        }

        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
    }

    public void setText(String msg) {
        mText = msg;
    }

    @Override
    public void start(Surface surface, int width, int height) {
        // A null surface or empty text leaves the provider idle, with its sizes unchanged.
        if (surface == null || TextUtils.isEmpty(mText)) {
            return;
        }

        mWidth = width;
        mHeight =height;
        mSurface = new WeakReference<>(surface);

        // The draw thread is created on first start and reused by later starts until stop.
        if (mDrawThread == null) {
            mDrawThread = new HandlerThread("DrawerThread");
            mDrawThread.start();
            mHandler = new Handler(mDrawThread.getLooper());
        }
        // Removing the runnable first leaves only one pending draw when start is called again.
        mHandler.removeCallbacks(mDrawRunnable);
        mHandler.postDelayed(mDrawRunnable, 30);
    }

    @Override
    public void stop() {
        if (mDrawThread == null) {
            return;
        }
        mHandler.removeCallbacks(mDrawRunnable);
        // quitSafely lets the current draw finish before the looper ends. A later start builds a
        // new thread.
        mDrawThread.quitSafely();
        mDrawThread = null;
    }

    @Override
    public int getVideoWidth() {
        return mWidth;
    }

    @Override
    public int getVideoHeight() {
        return mHeight;
    }

    private void drawThumbnailToSurface() {
        if (mSurface == null) {
            return;
        }

        Surface surface = mSurface.get();
        if (surface != null) {
            // Passing null locks the whole surface. The black fill covers mWidth by mHeight.
            Canvas canvas = surface.lockCanvas(null);
            Rect rect = new Rect(0, 0, mWidth, mHeight);
            Paint background = new Paint();
            background.setColor(Color.BLACK);
            background.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, background);

            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(100);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.LEFT);

            StaticLayout layout = new StaticLayout(mText, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            // The layout wraps at the canvas width, so the horizontal offset is 0. The vertical
            // offset centers the text block and then lifts it 350 pixels. For example, a
            // 1920-pixel-high canvas with a 120-pixel layout gives (1920-120)/2-350 = 550.
            canvas.translate((canvas.getWidth() - layout.getWidth()) / 2, (canvas.getHeight() - layout.getHeight()) / 2 - 350);
            layout.draw(canvas);

            surface.unlockCanvasAndPost(canvas);
        }
    }

    private Runnable mDrawRunnable = new Runnable() {
        @Override
        public void run() {
            drawThumbnailToSurface();
            // Each run reschedules itself, which makes the 30 ms loop continue until stop removes
            // the callback.
            mHandler.removeCallbacks(mDrawRunnable);
            mHandler.postDelayed(mDrawRunnable, 30);
        }
    };
}
