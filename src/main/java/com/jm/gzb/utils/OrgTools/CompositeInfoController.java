/*
 * Gives callers one shared entry point for binding jids to views or wrapper objects, and holds the
 * info cache that every Fragment uses. fitView and fitWrapper find the Fragment for the caller's
 * class name, creating it on first use with the main-thread handler and the shared map, and then
 * hand the request to it. Work runs inline when the caller is already on the main thread and is
 * posted there otherwise. release drops and releases the Fragment for a caller's class.
 */
package com.jm.gzb.utils.OrgTools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class CompositeInfoController {
    private static CompositeInfoController instance;
    /**
     * Keyed by the caller's class name, so every live instance of one Activity class shares a
     * single Fragment.
     */
    private Map<String, Fragment> fragmentMap;
    /**
     * Info resolved by jid. The same map object is passed into each Fragment, so clearing it here
     * empties the cache for all of them at once.
     */
    private Map<String, Object> mInfo;
    private Handler mMainHandler;

    private CompositeInfoController(){
        this.fragmentMap = new HashMap<>();
        this.mInfo = new HashMap<>();
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Lazy creation is synchronized, so only one instance is ever built.
     */
    public static synchronized CompositeInfoController getInstance(){
        if (instance == null){
            instance = new CompositeInfoController();
        }
        return instance;
    }

    public Map<String, Object> getCompositeInfo(){
        return mInfo;
    }

    public void clearCacheInfo(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mInfo.clear();
            }
        };
        // Clears inline on the main thread or posts there, so the map changes on the thread where
        // Fragments read and fill it.
        if (Looper.myLooper() == Looper.getMainLooper()){
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    public void release(Context context){
        if (context == null){
            return;
        }
        // Removing by class name also takes the Fragment away from any other instance of the same
        // class that still uses it.
        Fragment fragment = fragmentMap.remove(context.getClass().getName());
        if (fragment != null){
            fragment.release();
        }
    }

    public void fitView(final Context context, final String jid, final View view, final TargetValue targetValue){
        // A null context or jid is dropped, because the Fragment lookup needs the context class
        // and the jid keys the job lists.
        if (context == null || jid == null){
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Fragment fragment = fragmentMap.get(context.getClass().getName());
                if (fragment == null){
                    fragment = new Fragment(mMainHandler, mInfo);
                    fragmentMap.put(context.getClass().getName(), fragment);
                }
                fragment.fitView(jid, view, targetValue);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()){
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * Unlike fitView, only a null context is filtered here; the jid goes straight to the Fragment.
     */
    public <W> void fitWrapper(final Context context, final String jid, W t, IFitWrapperListener<W> listener){
        if (context == null){
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Fragment fragment = fragmentMap.get(context.getClass().getName());
                if (fragment == null){
                    fragment = new Fragment(mMainHandler, mInfo);
                    fragmentMap.put(context.getClass().getName(), fragment);
                }
                fragment.fitWrapper(jid, t, listener);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()){
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

}
