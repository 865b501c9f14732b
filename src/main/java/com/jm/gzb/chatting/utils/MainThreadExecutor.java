package com.jm.gzb.chatting.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the main thread. Each instance has its own handler; shutdownNow drops the tasks
 * that instance has not run yet.
 */
public class MainThreadExecutor implements Executor {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static MainThreadExecutor newInstance() {
        return new MainThreadExecutor();
    }

    @Override
    public void execute(Runnable command) {
        mHandler.post(command);
    }

    public void shutdownNow() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
