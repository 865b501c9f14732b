package com.jm.gzb.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the older screens' presenters: holds the view while attached, and posts work to the
 * main thread.
 */
public class GzbBasePresenter<V> {

    protected final String TAG = getClass().getSimpleName();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private V mView;

    public GzbBasePresenter(V view) {
        mView = view;
    }

    public void attach(V view) {
        mView = view;
    }

    public void detach() {
        mView = null;
    }

    /**
     * The view, or null once detached.
     */
    public V getAttachView() {
        return mView;
    }

    public void runOnUiThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    public void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        mMainHandler.postDelayed(runnable, delayMillis);
    }
}
