/*
 * Abstract Flutter MethodChannel base that adds shared result-map keys, a weakly held Activity and
 * a background thread pool. getActivity returns null until attachActivity has been called, and
 * again once the Activity has been collected. runOnBackground hands work to the channel's own pool
 * rather than the thread that delivered the call.
 */
package com.velreren.gzb.channel;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodCodec;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseChannel extends MethodChannel {

    /**
     * Weak so the channel does not keep a finished Activity alive.
     */
    WeakReference<Activity> activityWeakReference;

    public static final String TAG = "GzbChannel";

    public static final String KEY_ERROR = "error";

    public static final String KEY_RESULT = "result";


    public BaseChannel(@NonNull BinaryMessenger messenger, @NonNull String name) {
        super(messenger, name);
    }

    public BaseChannel(@NonNull BinaryMessenger messenger, @NonNull String name, @NonNull MethodCodec codec) {
        super(messenger, name, codec);
    }

    public BaseChannel(@NonNull BinaryMessenger messenger, @NonNull String name, @NonNull MethodCodec codec, @Nullable BinaryMessenger.TaskQueue taskQueue) {
        super(messenger, name, codec, taskQueue);
    }

    /**
     * Eight core threads feed from an unbounded queue, so once eight tasks run, further tasks wait
     * instead of starting new threads and the maximum size is never reached. poolSize can be used
     * before its declaration because it is a static constant.
     */
    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(poolSize, Integer.MAX_VALUE,
            1, TimeUnit.MINUTES,
            new LinkedBlockingQueue<>());

    public static final String GZB_ASYN_TAG = "GZB_ASYN_TAG";

    public static final int poolSize = 8;

    public void attachActivity(Activity activity) {
        this.activityWeakReference = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        if (activityWeakReference != null) return activityWeakReference.get();
        else return null;
    }


    public void runOnBackground(Runnable runnable) {
        this.threadPoolExecutor.execute(runnable);
    }

}
