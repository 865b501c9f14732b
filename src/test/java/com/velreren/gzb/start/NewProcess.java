package com.velreren.gzb.start;

import android.os.Looper;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.jm.gzb.main.presenter.BackgroundPresenter;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.manager.login.LoginManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new application for each test but keeps static fields. Before it creates
 * the application, this puts back the process-wide state that a new process starts with and that
 * the jobs rest on: androidx start-up not run yet, the process lifecycle with no activity and no
 * observer, CoreService's observer not registered yet and no call or user extra told, no floating
 * window manager, no X5 handler thread, no FileProvider roots cached, the messaging SDK (a stand-in here) not logged in,
 * and no background presenter (the earlier one shut down, off the toolkits' event buses).
 */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (Looper.getMainLooper() == null) {
            return; // the first test: nothing is left over
        }
        try {
            set(androidx.startup.AppInitializer.class, null, "sInstance", null);
            Object owner = ProcessLifecycleOwner.get();
            set(ProcessLifecycleOwner.class, owner, "mStartedCounter", 0);
            set(ProcessLifecycleOwner.class, owner, "mResumedCounter", 0);
            set(ProcessLifecycleOwner.class, owner, "mPauseSent", true);
            set(ProcessLifecycleOwner.class, owner, "mStopSent", true);
            set(ProcessLifecycleOwner.class, owner, "mRegistry", new LifecycleRegistry((ProcessLifecycleOwner) owner));
            set(com.velreren.push_plugin.CoreService.class, null, "mLifecycleObserver", null);
            // Dart's on-call state and user extra, which a new process has not been told yet.
            set(com.velreren.push_plugin.CoreService.class, null, "mIsOnCall", false);
            set(com.velreren.push_plugin.CoreService.class, null, "mUserExtraConfig", new com.jm.pushtoolkit.entity.PushUserExtra());
            // The floating window's manager keeps the earlier test's application.
            set(com.velreren.gzb.floatwindow.FloatWindowManager.class, null, "floatWindowManager", null);
            // The X5 SDK's handler thread, whose looper Robolectric quit at the earlier test's end,
            // and the X5 log handler on that looper.
            set(com.tencent.smtt.sdk.TbsHandlerThread.class, null, "a", null);
            set(com.tencent.smtt.utils.TbsLog.class, null, "b", null);
            // FileProvider caches each authority's roots, which were the earlier test's folders.
            ((java.util.Map<?, ?>) field(androidx.core.content.FileProvider.class, "sCache").get(null)).clear();
            // The messaging SDK stand-in: nobody logged in, no push node server or token assigned.
            JMToolkit toolkit = JMToolkit.instance();
            set(LoginManager.class, toolkit.getLoginManager(), "mConnected", false);
            toolkit.getJSONRPCManager().setNodeServerResponse(null);
            toolkit.getPrivacyManager().assignPushToken(null);
            if (field(BackgroundPresenter.class, "_presenter").get(null) != null) {
                BackgroundPresenter.instance().shutdown();
                set(BackgroundPresenter.class, null, "_presenter", null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        field(type, name).set(target, value);
    }
}
