package com.velreren.gzb.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.velreren.gzb.GzbFlutterApplication;
import com.velreren.gzb.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import io.flutter.embedding.engine.dart.DartMessenger;

/**
 * Launches the app under Robolectric the way Android does (the manifest's application, its content
 * providers, then the launcher activity through its lifecycle) and plays the Dart side over the
 * engine's messenger.
 */
public final class AppHost {
    public final Application app;
    public final ActivityController<MainActivity> controller;
    public final DartMessenger messenger;

    private AppHost(Intent intent) {
        app = RuntimeEnvironment.getApplication();
        dropEngineOfEarlierTest();
        // The permissions a user grants on first launch.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installProviders();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        messenger = (DartMessenger) GzbFlutterApplication.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /**
     * Robolectric makes a new application for each test but keeps static fields, so an engine
     * (with channels and receivers bound to the earlier application) may be left over: drop it,
     * as a new process would start without one.
     */
    private static void dropEngineOfEarlierTest() {
        if (GzbFlutterApplication.getFlutterEngine() == null) {
            return;
        }
        try {
            java.lang.reflect.Field engine = GzbFlutterApplication.class.getDeclaredField("mFlutterEngine");
            engine.setAccessible(true);
            engine.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.velreren.gzb.utils.MethodChannelUtils.teardownChannel();
    }

    /** Creates the manifest's content providers of the main process, as Android does at its start. */
    @SuppressWarnings("unchecked")
    private void installProviders() {
        try {
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            for (ProviderInfo provider : providers) {
                if (app.getPackageName().equals(provider.processName)) {
                    Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the activity an intent names as Android does: while MainActivity runs, an intent for
     * it goes to its onNewIntent where its manifest launch mode keeps one instance; any other
     * intent creates the activity. A stopped MainActivity comes back to the front. Returns the
     * activity that got the intent.
     */
    public Activity startActivity(Intent intent) {
        ComponentName target = intent.resolveActivity(app.getPackageManager());
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(target, 0);
            MainActivity running = controller.get();
            if (target.getClassName().equals(MainActivity.class.getName()) && !running.isDestroyed()
                    && info.launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
                boolean resumed = running.isResumed();
                controller.newIntent(intent);
                if (!resumed) {
                    controller.restart().resume();
                }
                return running;
            }
            return Robolectric.buildActivity(Class.forName(target.getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches MainActivity with a launcher intent. */
    public static AppHost launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return launch(intent);
    }

    public static AppHost launch(Intent intent) {
        intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        return new AppHost(intent);
    }

    /** The process name the application saw, as Android reports it. */
    public String processName() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
            if (p.pid == android.os.Process.myPid()) {
                return p.processName;
            }
        }
        return "";
    }

    /** Sends one call from Dart, with JSON arguments, and waits for the reply. */
    public DartMessenger.Reply call(String channel, String method, String jsonArguments) {
        Object args = jsonArguments == null || jsonArguments.trim().isEmpty() ? null : JSON.parse(jsonArguments);
        DartMessenger.Reply reply = messenger.callFromDart(channel, method, DartMessenger.toCodecValue(args));
        waitFor(reply, 10000);
        return reply;
    }

    /** Runs the main looper until the reply is in or the time is up. */
    public static void waitFor(DartMessenger.Reply reply, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!reply.isDone() && System.currentTimeMillis() < end) {
            idle();
            try {
                reply.await(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reply's {"result": v} value. */
    @SuppressWarnings("unchecked")
    public static Object result(DartMessenger.Reply reply) {
        return ((java.util.Map<String, Object>) reply.getValue()).get("result");
    }

    public List<DartMessenger.Call> callsToDart() {
        return messenger.getCallsToDart();
    }

    /** The views the app added to the window manager, oldest first: screens and floating windows. */
    public List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** The oldest window of this type, null when none is shown. */
    public <T extends View> T window(Class<T> type) {
        for (View v : windows()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    /** A finger touches the view at (5, 5): down, move or up. */
    public static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 5, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
