/*
 * Base Handler that holds its target only through a WeakReference, so queued messages do not keep
 * the target reachable. Messages are dropped once the target has been collected; otherwise the
 * live target is passed to the subclass.
 */
package com.velreren.gzb.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceHandler<T> extends Handler {
    private WeakReference<T> mReference;


    public WeakReferenceHandler(T reference){
        super();
        mReference = new WeakReference<T>(reference);
    }

    public WeakReferenceHandler(T reference,Callback callback){
        super(callback);
        mReference = new WeakReference<T>(reference);
    }

    public WeakReferenceHandler(T reference,Looper looper){
        super(looper);
        mReference = new WeakReference<T>(reference);
    }

    public WeakReferenceHandler(T reference,Looper looper,Callback callback){
        super(looper,callback);
        mReference = new WeakReference<T>(reference);
    }

    @Override
    public void handleMessage(Message msg) {
        // get() is read once into a local, so the target cannot be cleared between the null check
        // and the dispatch.
        T target = mReference.get();
        if (null == target){
            return;
        }
        handleMessage(target,msg);
    }
    /**
     * 处理消息
     */
    protected abstract void handleMessage(T t,Message message);





}
