/*
 * Sets up each Android process of this Flutter client. At start it records the global context,
 * opens the native log file, finds the current process name and branches on it. The main process
 * logs device facts, installs a push callback that builds the one shared FlutterEngine, and
 * prepares the X5 core, skin colors, UI mode and push-intent handling. A process whose name
 * contains "push" gets a crash handler instead. The static engine, context and background flag are
 * shared by all callers: createFlutterEngine and releaseFlutterEngine pair up to build and tear
 * down the engine with its method channels, and initCrashReporter configures crash reporting with
 * the stored user id.
 */
package com.velreren.gzb;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import com.alibaba.fastjson.JSONObject;
import com.velreren.gzb.bean.MainArgument;
import com.velreren.gzb.data.LocalConfigs;
import com.velreren.gzb.logger.MyLog;
import com.velreren.gzb.push.ResolPushIntentManager;
import com.velreren.gzb.skin.SkinManager;
import com.velreren.gzb.system.AppDirectory;
import com.velreren.gzb.utils.MethodChannelUtils;
import com.velreren.gzb.utils.ProcessUtils;
import com.velreren.gzb.utils.UIModeUtils;
import com.velreren.gzb.utils.X5Utils;
import com.jm.pushtoolkit.JMPushToolkit;
import com.jm.pushtoolkit.huawei.PushCallBack;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.utils.TbsLogClient;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GzbFlutterApplication extends com.jm.gzb.system.GzbApplication implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "GzbFlutterApplication";

    /**
     * Set at the top of onCreate. Every static helper here reads it, including the log path,
     * process name, engine and crash reporter, so calling them before onCreate throws a
     * NullPointerException.
     */
    private static Context mContext;

    /**
     * Public and static. When it is true, the next activity start clears it and re-applies the UI
     * mode.
     */
    public static boolean isRunInBackground = false;
    private String mProcessName;
    /**
     * The single engine for the process. It is null until createFlutterEngine runs and null again
     * after releaseFlutterEngine.
     */
    private static FlutterEngine mFlutterEngine;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initLog and getMyProcessName, because both read the static context.
        mContext = this;
        initLog();
        // When the process is not found this is "", which has no colon and so falls into the
        // main-process branch below.
        mProcessName = getMyProcessName();
        registerActivityLifecycleCallbacks(this);
        MyLog.i(TAG, "onCreate " + mProcessName);
        MyLog.d(TAG, "testTimer onCreate() timer:" + System.currentTimeMillis());
        // Null when external storage is unavailable, in which case AppDirectory is not updated.
        String externalDir = getPathProviderStorageDirectory();
        if (externalDir != null) {
            AppDirectory.setExternalDirectory(externalDir);
        }
        // Android names secondary processes "package:suffix", so a name without a colon means the
        // main process.
        if (!mProcessName.contains(":")) {
            MyLog.i(TAG,"-----------------------------");
            MyLog.i(TAG,"The application is running...");
            MyLog.i(TAG,"The app version is " + getAppVersionName());
            MyLog.i(TAG,"The device brand is " + Build.BRAND);
            MyLog.i(TAG,"The device model is " + Build.MODEL);
            MyLog.i(TAG,"The device system version is " + Build.VERSION.SDK_INT);
            MyLog.i(TAG,"-----------------------------");
            // The engine is built only once the push service reports creation, and with a null
            // argument, so the default Dart entrypoint starts with no arguments.
            JMPushToolkit.setCallBack(new PushCallBack() {
                @Override
                public void onHwPushServiceCread() {
                    MyLog.i(TAG,"onHwPushServiceCread()");
                    createFlutterEngine(null);
                }
            });
            initX5();
            initSkin();
            initUIMode();
            ResolPushIntentManager.getInstance().init(this);
        } else if(mProcessName.contains("push")){
            // Replaces the default handler with one that logs and then hands the exception to the
            // previous default handler, or ends the process when there is none.
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    MyLog.e(TAG,"push process crashed.",e);
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(t, e);
                    } else {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(10);
                    }
                }
            });
        }
    }

    /**
     * Opens a timestamped file log under the external files directory's log folder, then routes
     * the push SDK's logger into the plugin's debug log. With no external directory the file log
     * is skipped, but the push logger is still installed. Any exception is swallowed, which can
     * leave logging only partly set up.
     */
    public static void initLog() {
        try {
            String docDir = getPathProviderStorageDirectory();
            if (!TextUtils.isEmpty(docDir)) {
                String sync_time = MyLog.myLogFileNameSuf.format(new Date());
                MyLog.init(getApp(), docDir + "/log", "native_log_" + sync_time + ".txt");
                MyLog.d(TAG,"initLog() initLogSuccess()");
            }
            // setTag is ignored, so every message is written under this class's TAG.
            LoggerInterface newLogger = new LoggerInterface() {
                @Override
                public void setTag(String tag) {
                    // ignore
                }

                @Override
                public void log(String content, Throwable t) {
                    com.velreren.jmrtc_flutter_plugin.Log.d(TAG, content, t);
                }

                @Override
                public void log(String content) {
                    com.velreren.jmrtc_flutter_plugin.Log.d(TAG, content);
                }
            };
            Logger.setLogger(mContext, newLogger);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Absolute path of the app-specific external files directory, or null when storage is
     * unavailable.
     */
    public static String getPathProviderStorageDirectory() {
        File dir = mContext.getExternalFilesDir(null);
        if (dir == null) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    public boolean isInitX5Tbs(){
        // Only init state 3 counts as initialized; every other value returns false.
        if (X5Utils.getInitState() == 3) {
            return true;
        }
        return false;
    }

    private void initX5() {
        MyLog.d(TAG,"initX5()");
        // Forwards each core log level to MyLog with the tag wrapped, e.g.
        // "GzbFlutterApplication(web)". Verbose messages go out at debug level.
        QbSdk.setTbsLogClient(new TbsLogClient(this){

            @Override
            public void d(String tag, String msg) {
                MyLog.d(TAG+"("+tag+")",msg);
            }

            @Override
            public void v(String tag, String msg) {
                MyLog.d(TAG+"("+tag+")",msg);
            }

            @Override
            public void i(String tag, String msg) {
                MyLog.i(TAG+"("+tag+")",msg);
            }

            @Override
            public void w(String tag, String msg) {
                MyLog.w(TAG+"("+tag+")",msg);
            }

            @Override
            public void e(String tag, String msg) {
                MyLog.e(TAG+"("+tag+")",msg);
            }
        });
        // Starts the local core initialization; both callbacks only log the outcome.
        X5Utils.initializeLocalX5(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                MyLog.d(TAG,"initX5Tbs() ->onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean b) {
                MyLog.d(TAG,"initX5Tbs() ->onViewInitFinished(b) :"+b);
            }
        });
    }

    /**
     * Scans the running processes for this pid. Returns "" when the list is null or nothing
     * matches.
     */
    private static String getMyProcessName() {
        int myPid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == myPid) {
                return process.processName;
            }
        }
        return "";
    }

    /**
     * 初始化皮肤
     */
    private void initSkin(){
        // Any stored skin other than "dark" loads the default color file.
        if(LocalConfigs.getSkin(this).equals("dark")){
            SkinManager.getInstance().loadSkin(this,"darkcolorjson.json");
        }else{
            SkinManager.getInstance().loadSkin(this,"colorjson.json");
        }
        // Logs one resolved color so the log shows which skin file took effect.
        MyLog.i(TAG,"background color:"+SkinManager.getInstance().getColor(R.color.color_main_bg));
    }

    /**
     * Builds the engine only when none exists, so repeated calls do nothing until
     * releaseFlutterEngine. The method channels are attached to the engine's messenger before the
     * entrypoint runs, so handlers are already registered for the first Dart calls.
     */
    public static void createFlutterEngine(MainArgument mainArgument) {
        MyLog.i(TAG,"create flutter engine");
        MyLog.d(TAG, "testTimer createFlutterEngine() timer:" + System.currentTimeMillis());
        if (mFlutterEngine == null) {
            mFlutterEngine = new FlutterEngine(mContext);
            // 初始化MethodChannel
            MethodChannelUtils.initializeOnCreate(mContext, mFlutterEngine.getDartExecutor().getBinaryMessenger());
            if (mainArgument == null) {
                mFlutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
            } else {
                // A non-null argument is serialized to a single JSON string and passed as the only
                // entrypoint argument.
                List<String> dartEntrypointArgs = new ArrayList<>();
                String args = JSONObject.toJSONString(mainArgument);
                dartEntrypointArgs.add(args);
                MyLog.i(TAG,"createFlutterEngine(MainArgument mainArgument) : "+args);
                mFlutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault(), dartEntrypointArgs);
            }
            // The receivers are registered only when channel setup produced a device channel.
            if (MethodChannelUtils.getDeviceChannel() != null) {
                MethodChannelUtils.getDeviceChannel().registerReceiverDellking();
                MethodChannelUtils.getDeviceChannel().registerReceiverW2();
            }
        }
    }

    public static FlutterEngine getFlutterEngine() {
        return mFlutterEngine;
    }

    /**
     * Reverses createFlutterEngine. It unregisters the device channel's receivers, tears down the
     * channels, then destroys the engine and clears the field so the next create builds a fresh
     * one. When no engine exists, it still tears down the channels.
     */
    public static void releaseFlutterEngine(){
        if(MethodChannelUtils.getDeviceChannel() != null){
            MethodChannelUtils.getDeviceChannel().unRegisterReceiverDellking();
            MethodChannelUtils.getDeviceChannel().unRegisterReceiverW2();
        }
        // 移除MethodChannel
        MethodChannelUtils.teardownChannel();
        // 释放 FlutterEngine
        if(mFlutterEngine != null){
            mFlutterEngine.destroy();
            mFlutterEngine = null;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        MyLog.d(TAG, "testTimer onActivityCreated() timer:" + System.currentTimeMillis());
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        MyLog.d(TAG, "testTimer onActivityStarted() timer:" + System.currentTimeMillis());
        // Returning from background runs initUIMode once and then clears the flag, so further
        // starts skip it.
        if(isRunInBackground){
            isRunInBackground = false;
            initUIMode();
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        MyLog.d(TAG,"onActivityResumed() :"+System.currentTimeMillis());
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        MyLog.d(TAG,"onActivityPaused() timer:"+System.currentTimeMillis());
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        MyLog.d(TAG,"onActivityStopped() timer:"+System.currentTimeMillis());
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        MyLog.d(TAG, "testTimer onActivityDestroyed() timer:" + System.currentTimeMillis());
    }

    private void initUIMode(){
        int apiLevel = Build.VERSION.SDK_INT;
        // Applies the app UI mode only below API 26; on API 26 and above nothing is done here.
        if(apiLevel < 26){
            UIModeUtils.initAppUiMode(getApplicationContext());
        }

    }

    public String getAppVersionName() {
        // Stays "" if the package lookup throws.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 返回全局上下文
     */
    public static Context getApp() {
        return mContext;
    }

    public static void initCrashReporter() {
        // Needs mContext to be set. The channel is the config_app_path string with "_release"
        // appended, e.g. "abc" becomes "abc_release".
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mContext);
        strategy.setAppChannel(mContext.getResources().getString(R.string.config_app_path) + "_release");
        // 设置崩溃回调
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

            @Override
            public synchronized Map<String, String>  onCrashHandleStart(int crashType, String errorType,
                                                                        String errorMessage, String errorStack) {
                // Each crash is written to the native log with its type, message and stack before
                // the report is handled.
                MyLog.e(TAG,"onCrashHandleStart, crashType: " + getCrashType(crashType)+"\n"+
                        "onCrashHandleStart: errorMessage: "+errorMessage+"\n"+"errorStack: "+errorStack);

                // In a process whose name ends with ":push", the push toolkit's log is flushed
                // first. Both paths return null, adding no extra fields to the report.
                if (getMyProcessName().endsWith(":push")){
                    JMPushToolkit.instance().flushLog(mContext.getApplicationContext());
                    return null;
                }

                return null;
            }

            // Maps the callback's code to a label, e.g. 2 gives "Native Crash". Any value outside
            // 0 to 2 gives "Unknown Crash".
            private String getCrashType(int crashType) {
                String type = "";
                switch (crashType) {
                    case 0:
                        type = "Java Crash";
                        break;
                    case 1:
                        type = "Java Caught Exception";
                        break;
                    case 2:
                        type = "Native Crash";
                        break;
                    default:
                        type = "Unknown Crash";
                }
                return type;
            }
        });

        String result = getMyJid(mContext);
        // Falls back to "unknown_user_id" when no user id has been stored.
        String userId = TextUtils.isEmpty(result) ? "unknown_user_id" : result;

        String build = "release";
        // Because build is the literal "release", isDebug is false here. This puts initialization
        // in non-debug mode and does not mark the device as a development device.
        boolean isDebug = TextUtils.equals(build.toLowerCase(), "debug");
        CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID", isDebug, strategy);

        // Attaches the process name, pid and uid to every report under the "errorMessage" key.
        String extraInfo = "process name:"+ProcessUtils.getProcessName(mContext,ProcessUtils.getCurrentProcessId())
                +", process id:"+ProcessUtils.getCurrentProcessId()
                +", uid:" + android.os.Process.myUid();
        CrashReport.putUserData(mContext,"errorMessage",extraInfo);
        CrashReport.setUserId(userId);
        CrashReport.setIsDevelopmentDevice(mContext, isDebug);
        // 30 * 1024 = 30720.
        BuglyLog.setCache(30 * 1024);
    }

    /**
     * 获取进程名
     * @param context
     * @param pid
     * @return
     */
    public static String getProcessName(Context context,int pid){
        // The same lookup as getMyProcessName, but for any context and pid. Returns "" when the
        // list is null or has no match.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null){
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo process : list){
            if (process.pid == pid){
                return process.processName;
            }
        }
        return "";
    }

    /**
     * 获取 MyJid
     * @param context
     * @return
     */

    private static String getMyJid(Context context) {
        // Reads the store used by Flutter's shared_preferences plugin, whose keys carry a
        // "flutter." prefix, so this sees the value the Dart side saved as currentUserId.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "FlutterSharedPreferences", Context.MODE_PRIVATE);
        MyLog.d(TAG,"sharedPreferences is null?" + (sharedPreferences == null));
        // Returns "" when no user id has been saved.
        String mJid = sharedPreferences.getString("flutter.currentUserId", "");
        MyLog.d(TAG,"mjid is null?" + (mJid));
        return mJid;
    }
}
