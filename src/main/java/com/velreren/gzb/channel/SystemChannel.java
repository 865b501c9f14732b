/*
 * Answers calls from the Flutter side over a method channel whose method names take the form
 * Namespace.method, and sends a few events back the other way. handlerMethod splits the name and
 * hands the argument map to one of five namespace handlers: Route, Service, System, Ipc or Intent.
 * Whatever that handler returns is wrapped under the key "result", and the call handler always
 * sends it as a success reply. Screen-opening and window calls use the activity from getActivity()
 * and mostly answer false when none is attached. Wake-lock, device-info and foreground-service
 * calls use the stored application context instead.
 */
package com.velreren.gzb.channel;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.GzbFlutterApplication;
import com.velreren.gzb.MainActivity;
import com.velreren.gzb.bean.GzbAudioRecordingConfiguration;
import com.velreren.gzb.channel.bean.DeviceInfo;
import com.velreren.gzb.office.OpenOfficeActivity;
import com.velreren.gzb.phonesetting.NotificationSettingActivity;
import com.velreren.gzb.phonesetting.PhoneAutoSettingActivity;
import com.velreren.gzb.phonesetting.PhoneSettingActivity;
import com.velreren.gzb.qrcode.ScannerActivity;
import com.velreren.gzb.service.ForegroundService;
import com.velreren.gzb.utils.RebirthUtils;
import com.velreren.gzb.utils.RunTimeUtils;
import com.velreren.gzb.utils.ShareMsgUtils;
import com.velreren.gzb.utils.UIModeUtils;
import com.velreren.gzb.utils.WakeLockTools;
import com.jm.gzb.vam.VamVideoPlayerActivity;
import com.smarx.notchlib.utils.RomUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemChannel extends BaseChannel {
    public static final String TAG = "SystemChannel";
    /**
     * Application context used for work that must not depend on an attached activity: device info,
     * the wake lock and starting or stopping the foreground service.
     */
    Context appContext;

    public SystemChannel(Context appContext, BinaryMessenger messenger){
        super(messenger, TAG);
        this.appContext = appContext;
        // Instance field initializers run after super() and before the rest of this body, so
        // callHandler is already assigned when it is registered here.
        setMethodCallHandler(callHandler);
    }

    /**
     * Every call is answered through result.success, including unknown names and calls that threw.
     * Failures therefore reach Dart only as the default value inside the map, never as channel
     * errors.
     */
    MethodChannel.MethodCallHandler callHandler = new MethodChannel.MethodCallHandler() {
        @Override
        public void onMethodCall(MethodCall call, MethodChannel.Result result) {
            Map<String,Object> resMap = handlerMethod(call);
            result.success(resMap);
        }
    };

    public Map<String,Object> handlerMethod(MethodCall call){
        String method = call.method;
        // Stays "" when the namespace matches no case or any exception is thrown, so the reply is
        // then {result: ""}.
        Object res = "";
        Log.d(TAG, "handlerMethod() method:" + method);
        Map<String,Object> resMap = new HashMap<>();
        try{
            // For "System.getRomInfo" this gives ["System", "getRomInfo"]. A name with no dot
            // makes methodArr[1] throw, and the exception is caught below; with "A.b.c" only "b"
            // is used.
            String[] methodArr = method.split("\\.");
            String nameSpace = methodArr[0]; // (Route\System\Service\Intent\Ipc)
            String methodName = methodArr[1]; // (openScannerPage\ getRomInfo\ startForegroundService)
            switch (nameSpace){
                case "Route":
                    // Unchecked cast: arguments must be a map or null. Any other type throws
                    // ClassCastException, and a handler that reads from a null map throws
                    // NullPointerException; both end in the catch below.
                    res = handlerRoute(methodName, (Map<String, Object>) call.arguments);
                    break;
                case "Service":
                    res = handlerService(methodName, (Map<String, Object>) call.arguments);
                    break;
                case "System":
                    res = handlerSystem(methodName, (Map<String, Object>) call.arguments);
                    break;
                case "Ipc":
                    res = handlerIpc(methodName, (Map<String, Object>) call.arguments);
                    break;
                case "Intent":
                    res = handlerIntent(methodName, (Map<String, Object>) call.arguments);
                    break;
            }
        }catch (Exception e){
            Log.d(TAG, "handlerMethod() Exception e:" + e.getMessage());
        }
        resMap.put("result",res);
        return resMap;
    }

    /*
     * 页面路由相关的native调用
     */
    public Object handlerRoute(String methodName, Map<String, Object> arguments){
        // A branch that needs an activity returns false when none is attached. Every other path,
        // including an unknown method name, falls through to true, so true means the request was
        // accepted or ignored, not that a screen opened.
        switch (methodName){
            case "openPhoneSetting":
                if(getActivity() == null){
                    Log.e(TAG, "openPhoneSetting() getActivity() == null ");
                    return false;
                }
                // isAdapt() selects between the automatic and the manual phone-setting screen, and
                // each is started with a different boolean.
                if(PhoneAutoSettingActivity.isAdapt()){
                    PhoneAutoSettingActivity.startActivity(getActivity(),true);
                }else{
                    PhoneSettingActivity.startActivity(getActivity(),false);
                }
                break;
            case "openNotificationSetting":
                if(getActivity() == null){
                    Log.e(TAG, "openNotificationSetting() getActivity() == null ");
                    return false;
                }
                NotificationSettingActivity.startActivity(getActivity(),100);
                break;
            case "openOfficePage":
                // From Android 6.0, writing system settings needs a user grant. If the grant is
                // missing, this opens the grant screen for this package and returns true without
                // opening the document, so Dart must call again once permission is given.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity() != null && !Settings.System.canWrite(getActivity()) ){
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                        return true;
                    }
                }
                String path = (String) arguments.get("path");
                // A missing or empty path returns true without opening anything. The activity
                // check comes only after this step.
                if(TextUtils.isEmpty(path)){
                    return true;
                }
                if (getActivity() == null){
                    Log.e(TAG, "openOfficePage() getActivity() == null ");
                    return false;
                }
                OpenOfficeActivity.startActivity(getActivity(),path);
                break;

            case "bringMainActivityToTop":
                if(getActivity() == null){
                    Log.e(TAG, "bringMainActivityToTop() getActivity() == null ");
                    return false;
                }
                // Wakes and unlocks the device first, so the activity brought forward is visible.
                WakeLockTools.wakeUpAndUnlock(getActivity());
                Intent returnMainActivity = new Intent(getActivity(), MainActivity.class);
                // FLAG_ACTIVITY_SINGLE_TOP reuses MainActivity when it is already on top instead
                // of creating a second instance.
                returnMainActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, returnMainActivity, 0);
                try {
                    pendingIntent.send();
                } catch (Exception e) {
                    Log.e(TAG, "e:" + e.getMessage());
                    // A failed send is the only way this case returns false when an activity is
                    // present.
                    return false;
                }
                break;

            case "openDesktop":
                if (getActivity() == null){
                    Log.e(TAG, "openDesktop() getActivity() == null ");
                    return false;
                }
                // An ACTION_MAIN intent with CATEGORY_HOME shows the home screen, which moves this
                // app to the background.
                Intent desktopIntent = new Intent();
                desktopIntent.setAction(Intent.ACTION_MAIN);
                desktopIntent.addCategory(Intent.CATEGORY_HOME);
                desktopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(desktopIntent);
                break;

            case "openScannerPage":
                String clientType = "";
                // Map.getOrDefault exists only from API 24 (N), so older versions read the key
                // with get and a null check. If the key is present but null, getOrDefault returns
                // null, and isEmpty below then turns it into "android" as well.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    clientType = (String) arguments.getOrDefault("clientType", "");
                }else if(arguments.get("clientType") != null){
                    clientType = (String) arguments.get("clientType");
                }
                if(TextUtils.isEmpty(clientType)){
                    clientType = "android";
                }
                if (getActivity() == null){
                    Log.e(TAG, "openScannerPage() getActivity() == null ");
                    return false;
                }
                ScannerActivity.show(getActivity(), clientType);
                break;
            case "openVamVideoPlayer":
                String url = (String) arguments.get("url");
                boolean showMinButton = true;
                boolean showCloseButton = true;
                boolean showRecordButton = true;
                // Each button flag defaults to true when its key is absent, on both paths.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    showMinButton = (boolean) arguments.getOrDefault("showMinButton", true);
                    showCloseButton = (boolean) arguments.getOrDefault("showCloseButton", true);
                    showRecordButton = (boolean) arguments.getOrDefault("showRecordButton", true);
                }else{
                    if(arguments.get("showMinButton") != null){
                        showMinButton = (boolean) arguments.get("showMinButton");
                    }
                    if(arguments.get("showCloseButton") != null){
                        showCloseButton = (boolean) arguments.get("showCloseButton");
                    }
                    if(arguments.get("showRecordButton") != null){
                        showRecordButton = (boolean) arguments.get("showRecordButton");
                    }
                }
                if (getActivity() == null){
                    Log.e(TAG, "openVamVideoPlayer() getActivity() == null ");
                    return false;
                }
                // showCloseButton is passed before showMinButton, an order different from the one
                // the keys are read in.
                VamVideoPlayerActivity.showVideo(getActivity(), url, showCloseButton, showMinButton, showRecordButton);
                break;
        }
        return true;
    }

    /*
     * 系统能力相关的native调用
     */
    public Object handlerSystem(String methodName, Map<String, Object> arguments) {
        // Each case returns its own value type: a string, a boolean, a number or a JSON string. An
        // unknown method name falls through to false.
        String androidVersion;
        switch (methodName) {
            case "getPlatformVersion":
                androidVersion = "Android " + Build.VERSION.RELEASE;
                return androidVersion;

            case "isHuawei":
                return RomUtils.isHuawei();

            case "isOppo":
                return RomUtils.isOppo();

            case "isVivo":
                return RomUtils.isVivo();

            case "isXiaomi":
                return RomUtils.isXiaomi();

            case "getRomInfo":
                String getRomInfoResultStr = "";
                // The ROM info is serialized to a JSON string with fastjson. When getRomInfo()
                // yields null, an empty string is returned.
                RomUtils.RomInfo romInfo = RomUtils.getRomInfo();
                if(romInfo != null) {
                    getRomInfoResultStr = JSONObject.toJSONString(romInfo);
                }
                Log.d(TAG, "java getRomInfo():" + getRomInfoResultStr);
                return getRomInfoResultStr;

            case "restartApp":
                if(getActivity() == null){
                    Log.e(TAG, "restartApp() getActivity() == null ");
                    return false;
                }
                // Schedules the restart before finishing the current activity, so finishing it
                // does not end the request.
                RebirthUtils.triggerRebirth(getActivity());
                getActivity().finish();
                return true;

            case "getDeviceInfo":
                return getDeviceInfo();

            case "getFreeDiskSpace":
                String path = null;
                // On API 24 and up the default is ""; on older versions a non-String value leaves
                // path null. Both cases lead to the default-storage branch below.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    path = (String) arguments.getOrDefault("path", "");
                }else{
                    Object object = arguments.get("path");
                    if(object != null && object instanceof String){
                        path = (String) object;
                    }
                }
                // An empty path measures the default storage; any other path is passed straight to
                // StatFs.
                if(TextUtils.isEmpty(path)){
                    return getFreeDiskSpace();
                }else{
                    return getFreeDiskSpaceForPath(path);
                }
            case "getTotalDiskSpace":
                return getTotalDiskSpace();

            case "isBackground":
                // The inverse of the foreground check, so true means the app is not in the
                // foreground.
                return !(RunTimeUtils.isRunningForeground(GzbFlutterApplication.getApp()));

            case "setStatusBarHidden":
                if(getActivity() == null){
                    Log.e(TAG, "setStatusBarHidden() getActivity() == null ");
                    return false;
                }
                boolean hidden = false;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    hidden = (boolean) arguments.getOrDefault("hidden", false);
                }else{
                    Object object = arguments.get("hidden");
                    if(object != null && object instanceof Boolean){
                        hidden = (boolean)object;
                    }
                }
                // Each branch sets one of FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN and clears
                // the other. This way the two flags are never both left set.
                if (hidden){
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }else{
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                return true;

            case "showWhenLock":
                boolean isShow = false;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    isShow = (boolean) arguments.getOrDefault("show", false);
                }else{
                    Object object = arguments.get("show");
                    if(object != null && object instanceof Boolean){
                        isShow = (boolean)object;
                    }
                }
                // The argument is read and logged before the activity check, so the log line
                // appears even when the call then returns false.
                Log.i(TAG, "showCallWidgetWhenLocked " + isShow);
                if(getActivity() == null){
                    Log.e(TAG, "showWhenLock() getActivity() == null ");
                    return false;
                }
                if (isShow) {
                    // FLAG_SHOW_WHEN_LOCKED and FLAG_DISMISS_KEYGUARD are always added or cleared
                    // together.
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                } else {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
                return true;

            case "isNotch":
                boolean isNotch = false;
                if(getActivity() == null){
                    Log.e(TAG, "isNotch() getActivity() == null ");
                }else if(getActivity() instanceof MainActivity){
                    // Reads the isNotch field stored on MainActivity. It returns false when no
                    // activity is attached or the attached one is another type.
                    isNotch = ((MainActivity) getActivity()).isNotch;
                }
                return isNotch;

            case "getOsDensityDpi":
                // A static value read without any activity, so it works before one is attached.
                return UIModeUtils.OsDensityDpi;

            case "wakeLock":
                boolean lock = false;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    lock = (boolean) arguments.getOrDefault("lock", false);
                }else{
                    Object object = arguments.get("lock");
                    if(object != null && object instanceof Boolean){
                        lock = (boolean) object;
                    }
                }
                // Uses the shared WakeLockTools instance with the application context, so locking
                // and unlocking do not need an activity.
                if(lock){
                    WakeLockTools.getInstance().registerWakeLock(appContext);
                }else{
                    WakeLockTools.getInstance().unRegisterWakeLock();
                }
                return true;
            case "getActiveRecordingConfigurations":
                String resultStr = "";
                List<GzbAudioRecordingConfiguration> list = new ArrayList<GzbAudioRecordingConfiguration>();
                // AudioManager.getActiveRecordingConfigurations exists from API 24, so older
                // versions return "" without querying.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    return resultStr;
                }
                AudioManager am = (AudioManager) GzbFlutterApplication.getApp().getSystemService(Context.AUDIO_SERVICE);
                List<AudioRecordingConfiguration> originList = am.getActiveRecordingConfigurations();
                android.util.Log.d(TAG, "getActiveRecordingConfigurations():list:" + originList);
                // An empty list also yields "", not an empty array. Otherwise each entry is
                // converted and the result is {"result":[...]} as a JSON string.
                if (originList != null && originList.size() != 0) {
                    for (AudioRecordingConfiguration audioRecordingConfiguration: originList) {
                        GzbAudioRecordingConfiguration gaRc = GzbAudioRecordingConfiguration.AudioRecordingConfiguration2GzbAudioRecordingConfiguration(audioRecordingConfiguration);
                        list.add(gaRc);
                    }
                    JSONArray jsonArray = (JSONArray) JSON.toJSON(list);
                    JSONObject json = new JSONObject();
                    json.put("result",jsonArray);
                    resultStr = json.toJSONString();
                    android.util.Log.d(TAG, "getActiveRecordingConfigurations():resultStr:" + resultStr);
                }
                return  resultStr;

                case "elapsedRealtime":
                    android.util.Log.d(TAG, "elapsedRealtime:" + android.os.SystemClock.elapsedRealtime());;
                    // elapsedRealtime is in milliseconds since boot, so 5000 ms returns 5000000.
                    return  android.os.SystemClock.elapsedRealtime() * 1000;

        }
        return false;
    }

    /**
     * Starts or stops the foreground service with the application context. It returns true for
     * every method name, including unknown ones.
     */
    public Object handlerService(String methodName, Map<String, Object> arguments){
        switch (methodName){
            // 开启前台服务
            case "startForegroundService":
                ForegroundService.startService(appContext);
                break;
            // 关闭前台服务
            case "stopForegroundService":
                ForegroundService.stopService(appContext);
                break;
        }
        return true;
    }

    /**
     * getIpcItems returns the share items as a JSON string. clearIpcItems and unknown names return
     * true.
     */
    public Object handlerIpc(String methodName, Map<String, Object> arguments){
        switch (methodName){
            case "getIpcItems":
                return JSONObject.toJSONString(ShareMsgUtils.getShareItems());
            case "clearIpcItems":
                ShareMsgUtils.clearShareContent();
                break;
        }
        return true;
    }

    public Object handlerIntent(String methodName, Map<String, Object> arguments){
        switch (methodName){
            case "openActionView":
                Log.e(TAG, "openActionView() arguments:" + arguments);
                // Null arguments, an empty url or no attached activity return false. Otherwise the
                // url is handed to whichever app handles ACTION_VIEW for it.
                if(arguments != null){
                    String url = (String) arguments.get("url");
                    Log.e(TAG, "openActionView() url:" + url);
                    if(TextUtils.isEmpty(url)){
                        Log.e(TAG, "openActionView() TextUtils.isEmpty(url)");
                        return false;
                    }
                    // Uri.parse does not validate the url. If no app handles the intent,
                    // startActivity throws, and handlerMethod's catch turns the reply into "".
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    Log.e(TAG, "openActionView() getActivity():" + getActivity());
                    if(getActivity() == null){
                        return false;
                    }
                    getActivity().startActivity(intent);
                }else{
                    return false;
                }
                break;
        }
        // Unknown method names in the Intent namespace return true.
        return true;
    }

    /**
     * Builds the device info from the application context and returns it as a fastjson string, not
     * as a map.
     */
    private String getDeviceInfo(){
        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(appContext);
        String deviceInfoStr = JSONObject.toJSONString(deviceInfo);
        Log.d(TAG,"deviceInfo:" + deviceInfoStr);
        return deviceInfoStr;
    }

    public void onVolumeDownEvent() {
        String result = "";
        // Sends the event to Dart with an empty string argument and no result callback. The method
        // name uses the same Namespace.method form as incoming calls.
        invokeMethod("KeyEvent.onVolumeDown",result);
    }

    public void onVolumeUpEvent() {
        String result = "";
        invokeMethod("KeyEvent.onVolumeUp",result);
    }

    public void onMainActivityDestroyEvent(){
        String result = "";
        // Sends Route.onMainActivityDestroy to Dart with an empty string argument.
        invokeMethod("Route.onMainActivityDestroy",result);
    }

    /**
     * Measures the external storage when it is mounted. Otherwise it uses the activity's
     * app-specific external files directory, which requires an attached activity.
     */
    private double getFreeDiskSpace() {

        Log.d(TAG, "getFreeDiskSpaceForPath():");
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            return getFreeDiskSpaceForPath(Environment.getExternalStorageDirectory().getPath());
        }else{
            File file = getActivity().getExternalFilesDir(null);
            return getFreeDiskSpaceForPath(file.getPath());
        }
    }

    /**
     * Free space in MiB as bytes / 1048576; for example, 2,097,152 available bytes returns 2.0.
     */
    private double getFreeDiskSpaceForPath(String path) {
        Log.d(TAG, "getFreeDiskSpaceForPath():" + path);
        double size = 0;
        StatFs statFs = new StatFs(path);
        if (Build.VERSION.SDK_INT >= 18) {
            size = (double) (statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong());
        } else {
            // Before API 18 the block count and size are ints. Casting the count to long first
            // keeps the product from overflowing: 1,000,000 blocks of 4096 bytes is 4,096,000,000,
            // above the int maximum of 2,147,483,647.
            size = (double) ((long) statFs.getAvailableBlocks() * statFs.getBlockSize());
        }
        return (float) size / (1024 * 1024);
    }

    /**
     * Total capacity in MiB of the external storage directory, with the same API 18 split and long
     * widening as the free-space calculation.
     */
    private double getTotalDiskSpace() {
        double size = 0;
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        if (Build.VERSION.SDK_INT >= 18) {
            size = (double) (statFs.getBlockCountLong() * statFs.getBlockSizeLong());
        } else {
            size = (double) ((long) statFs.getBlockCount() * statFs.getBlockSize());
        }
        return (float) size / (1024 * 1024);
    }

}
