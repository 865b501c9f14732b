/*
 * Bridges a Flutter app and native Android features over one method channel. Incoming call names
 * of the form "Module.method" are split on dots and routed by module to a handler, and the
 * handler's value is answered as a map under the "result" key. The QR code path, and any handler
 * that returns the string "GZB_ASYN_TAG", reply later through the ResultCallBack instead. In the
 * other direction, the public event methods build argument maps and push "Module.method" calls to
 * Dart through invokeMethod. The activity and the location and BJCA handlers stay null until
 * attachActivity runs, so calls that use them need that first; shared state includes the in-memory
 * cache map, the static intercom flag and the float window manager singletons.
 */
package com.velreren.gzb.channel;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.GzbFlutterApplication;
import com.velreren.gzb.MainActivity;
import com.velreren.gzb.R;
import com.velreren.gzb.bean.GzbFlutterConfigs;
import com.velreren.gzb.call.IncomingCallEvent;
import com.velreren.gzb.data.LocalConfigs;
import com.velreren.gzb.data.StaticDate;
import com.velreren.gzb.difference.NewUserInfo;
import com.velreren.gzb.floatwindow.FloatWindowManager;
import com.velreren.gzb.floatwindow.MotionEventListener;
import com.velreren.gzb.floatwindow.NewFloatWindowManager;
import com.velreren.gzb.location.GzbNativeLocationCallHandler;
import com.velreren.gzb.location.data.NativeLocation;
import com.velreren.gzb.location.event.LocationEvent;
import com.velreren.gzb.qrcode.QRCodeUtils;
import com.velreren.gzb.service.ForegroundService;
import com.velreren.gzb.utils.ContactsUtils;
import com.velreren.gzb.utils.DeviceUtils;
import com.velreren.gzb.utils.OverlaysUtils;
import com.velreren.gzb.utils.ShareMsgUtils;
import com.velreren.gzb.utils.WXAppUtils;
import com.velreren.gzb.watermark.WaterMarkUtils;
import com.jm.pushtoolkit.utils.NotificationChannelsUtils;
import com.tencent.tbs.reader.ITbsReaderCallback;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds two kinds of state: Android handles (appContext from construction, then activity and the
 * two sub-handlers from attachActivity) and a per-instance key/value cache that Dart fills through
 * saveCache. All incoming work runs in handlerMethod, and outgoing events use invokeMethod from
 * BaseChannel.
 */
public class GzbChannel extends BaseChannel {

    /**
     * Passed to the base constructor and also used as the log tag, so renaming it affects both
     * uses.
     */
    public static final String TAG = "GzbChannel";

    /**
     * Context given at construction; the contacts, TBS reader and WeChat paths use it, so those
     * paths do not depend on attachActivity the way the activity-based paths do.
     */
    Context appContext;

    /**
     * Null until attachActivity runs, and replaced on every attach. Handlers that dereference it
     * throw before then, and handlerMethod turns that into a reply of an empty string.
     */
    Activity activity;
    /**
     * Created on the first attach with that first activity and kept for later attaches; location
     * calls made before any attach find it null and are answered with "".
     */
    GzbNativeLocationCallHandler locationCallHandler;

    /**
     * Created once on the first attach and reused afterwards; every BJCA call is delegated to it.
     */
    BJCACallHandler bjcaCallHandler;

    /**
     * Key/value store written by Gzb.saveCache and read by Gzb.getCache; it lives only as long as
     * this channel object and is not written anywhere. Saving the same key again replaces the
     * earlier value.
     */
    Map<String,Object> cache = new HashMap<>();

    /**
     * Adapter from Flutter's handler interface to handlerMethod; it only ever calls
     * result.success, so Dart never receives an error reply from this channel, even when a handler
     * throws.
     */
    MethodChannel.MethodCallHandler callHandler;

    public GzbChannel(Context context, BinaryMessenger binaryMessenger) {
        super(binaryMessenger, TAG);

        this.appContext = context;

        callHandler = (call, result) -> handlerMethod(call, new ResultCallBack(){
            @Override
            public void onResult(Object object) {
                result.success(object);
            }
        });
        // From here on every Dart call on this channel goes through handlerMethod.
        setMethodCallHandler(callHandler);
    }

    @Override
    public void attachActivity(Activity activity) {
        // Always takes the newest activity, while the handlers below keep the activity they were
        // first built with.
        this.activity = activity;

        // Location
        if(locationCallHandler == null){
            locationCallHandler = new GzbNativeLocationCallHandler(activity);
            // initialize runs only once per handler, because the null check above skips creation
            // on later attaches.
            locationCallHandler.initialize();
        }

        if(bjcaCallHandler == null){
            bjcaCallHandler = new BJCACallHandler(activity);
        }
    }

    /**
     * Dispatches one Dart call. The method name must contain a dot: "Gzb.getCache" gives module
     * "Gzb" and method "getCache", while a name with no dot throws on methodItems[1], which is
     * caught and answered with "". Unknown modules fall to default and are answered with "" too.
     * Arguments are cast unchecked to a map, so a handler reading non-map arguments throws into
     * the same catch.
     */
    public void handlerMethod(MethodCall call, ResultCallBack back){
        // Default reply value; it stays "" whenever dispatch throws or no module matches.
        Object result  = "";

        String methodName = call.method;
        Log.d(TAG, "handlerMethod() method:" + methodName);

        // Synchronous replies are wrapped as {"result": value}, so Dart reads the value under that
        // key rather than receiving it bare.
        Map resultMap = new HashMap();
        try {
            String[] methodItems = methodName.split("\\.");
            String module = methodItems[0];
            String method = methodItems[1];
            switch (module){
                case "Gzb":{
                    result = handlerGzb(method, (Map<String, Object>)call.arguments);
                }break;
                case "Location":{
                    result = handlerLocation(method, (Map<String, Object>)call.arguments);
                }break;
                case "QrCode":{
                    // The QR path answers through back from its own callbacks, so it returns here
                    // instead of sending an immediate reply as well. If it throws before
                    // returning, the catch runs and the default "" reply is sent.
                    handlerQrCode(method, (Map<String, Object>)call.arguments, back);
                    return;
                }
                case "Log": {
                    result = handlerLog(method, (Map<String, Object>)call.arguments);
                }break;
                case "Call": {
                    result = handlerCall(method, (Map<String, Object>)call.arguments);
                }break;
                case "Intercom": {
                    result = handlerIntercom(method, (Map<String, Object>)call.arguments);
                }break;
                case "Message": {
                    result = handlerMessage(method, (Map<String, Object>)call.arguments);
                }break;
                case "Share": {
                    result = handlerShare(method, (Map<String, Object>)call.arguments);
                }break;
                case "Watermark": {
                    result = handlerWatermark(method, (Map<String, Object>)call.arguments);
                }break;
                case "FloatWindow": {
                    result = handlerFloatWindow(method, (Map<String, Object>)call.arguments);
                }break;
                case "Contacts": {
                    result = handlerContacts(method, (Map<String, Object>)call.arguments);
                }break;
                case "BJCA": {
                    // These two handlers also receive back, so they can answer later and return
                    // the sentinel string checked below.
                    result = handlerBJCA(method, (Map<String, Object>)call.arguments, back);
                }break;
                case "Wechat":{
                    result = handlerWechat(method, (Map<String, Object>)call.arguments, back);
                }break;

                default:break;
            }

        }catch (Exception e){
            Log.e(TAG, "handlerMethod() failed method:" + methodName, e);
        }

        // 如果结果不为：GZB_ASYN_TAG字符串，则统一把回调结果返回Flutter；
        // 如果整个结果字符串为GZB_ASYN_TAG，则表示异步调用，内部会手动返回回调结果。
        if("GZB_ASYN_TAG".equals(result)){
            // No reply is sent from here, so the handler that returned the sentinel is the one
            // that must call back; until it does, the Dart call does not complete.
            return;
        }else{
            resultMap.put("result", result);
            back.onResult(resultMap);
        }
    }

    /**
     * Handles app-wide Gzb calls; the default result is true, so an unknown method name still
     * answers true. Each case reads arguments the same way: getOrDefault on API 24 and above, an
     * explicit null check below, and both give the same default when the key is absent.
     */
    public Object handlerGzb(String method, Map<String, Object> arguments) {
        Object result = true;
        switch (method) {
            case "setFontSize": {
                       int fontSize = 0;
                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                           // The cast unboxes the value Dart sent; an absent mode saves 0.
                           fontSize = (int) arguments.getOrDefault("mode", 0);
                       } else {
                           if (arguments.get("mode") != null) {
                               fontSize = (int) arguments.get("mode");
                           }
                       }
                LocalConfigs.saveTextSize(activity, fontSize);
                result = true;
                       }
                break;
            case "getUserInfo": {
                // The user info object is serialized to a JSON string with fastjson, so Dart
                // receives text to decode rather than a map.
                String userInfoJSONString = JSONObject.toJSONString(NewUserInfo.getUserInfo(activity.getApplication()));
                result = userInfoJSONString;
                       }
                break;
            case "setTheme": {
                       String themeMode = "";
                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                           themeMode = (String) arguments.getOrDefault("themeMode", "");
                       } else {
                           if (arguments.get("themeMode") != null) {
                               themeMode = (String) arguments.get("themeMode");
                           }
                       }
                Log.i(TAG, "themeMode:" + themeMode);
                // Only the exact string "night" selects the dark skin; any other value, including
                // an absent one, saves "light". MainActivity still receives the raw themeMode
                // string, not the saved skin name.
                if("night".equals(themeMode)){
                    LocalConfigs.saveSkin(activity,"dark");
                }else{
                    LocalConfigs.saveSkin(activity,"light");
                }

                // The theme is applied to the running UI only when the attached activity is a
                // MainActivity.
                if(activity instanceof MainActivity){
                    ((MainActivity)activity).setGzbTheme(themeMode);
                }

                result = true;
                       }
                break;
            case "setLanguage": {
                       // Mapping: "enUS" gives Locale.US, "zhTW" gives traditional Chinese, and
                       // anything else, including an empty or absent value, keeps simplified
                       // Chinese.
                       Locale locale = Locale.SIMPLIFIED_CHINESE;
                String language = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    language = (String) arguments.getOrDefault("language", "");
                } else {
                    if (arguments.get("language") != null) {
                        language = (String) arguments.get("language");
                    }
                }

                        if("enUS".equals(language)){
                            locale = Locale.US;
                        }else if ("zhTW".equals(language)){
                            locale = Locale.TRADITIONAL_CHINESE;
                        }

                LocalConfigs.saveLanguage(activity, locale);
                result = true;
                       }
                break;
            case "saveCache": {
                       try {
                    // Every entry of the argument map is copied, so one call can store several
                    // keys, e.g. {"a": 1, "b": "x"}. Null arguments make putAll throw, which is
                    // caught here and answered with false.
                    cache.putAll(arguments);
                    Log.d(TAG, "saveCache() success");
                    result = true;
                }catch (Exception e){
                    Log.d(TAG, "saveCache() error e:" + e.getMessage());
                    result = false;
                }
                      }
                break;
            case "getCache": {
                       Object resultObject = null;
                       try {
                  // Lookup rules: an empty key returns defaultValue without touching the cache;
                  // otherwise an absent key or a stored null also falls back to defaultValue.
                  // After saveCache {"a": 1}, getCache {"key": "a"} returns 1 and {"key": "b",
                  // "defaultValue": 0} returns 0; with no defaultValue the reply is null.
                  String key = "";
                  Object defaultValue = null;
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                      key = (String) arguments.getOrDefault("key", "");
                      defaultValue = arguments.get("defaultValue");
                  } else {
                      if (arguments.get("key") != null) {
                          key = (String) arguments.get("key");
                      }
                      if (arguments.get("defaultValue") != null) {
                          defaultValue = arguments.get("defaultValue");
                      }
                  }
                  if(TextUtils.isEmpty(key)){
                      resultObject = defaultValue;
                  }else {
                      resultObject = cache.get(key);
                      if(resultObject == null){
                          resultObject = defaultValue;
                      }
                      Log.d(TAG, "getCache() success resultObject:" + resultObject);
                  }
                result = resultObject;
                }catch (Exception e){
                    Log.d(TAG, "getCache() error e:" + e.getMessage());
                    // Any failure, such as a key that is not a string, answers false, which Dart
                    // cannot tell apart from a stored false.
                    result = false;
                }
                      }
                      break;
            case "appInitialization": {
                       // Start-up steps run in this order on every call: logging, notification
                       // channels, crash reporting, MainActivity's own setup, the foreground
                       // service on devices DeviceUtils accepts, then the TBS reader. An exception
                       // part way stops the later steps, and handlerMethod's catch makes the reply
                       // "".
                       GzbFlutterApplication.initLog();
                NotificationChannelsUtils.createAllNotificationChannels(activity.getApplication());
                GzbFlutterApplication.initCrashReporter();
                if(activity instanceof MainActivity){
                    ((MainActivity)activity).initSbHw();
                }

                if (DeviceUtils.isGzbDevice()) {
                    ForegroundService.startService(activity.getApplicationContext());
                }

                // Runs last; an exception it does not catch itself, such as one from absent
                // manifest meta-data, skips result = true and the reply becomes "".
                initTbsReader();
                result = true;
                       }
            break;
            case "getConfigs": {
                       // Server addresses and feature switches come from string and boolean
                       // resources, so their values are fixed by the app's resources, and they are
                       // returned as a fastjson JSON string.
                       Resources resources = activity.getResources();

                // Standby server addresses go into their own object, which is then nested inside
                // the main config object before serialization.
                GzbFlutterConfigs.GzbStandbyService standbyService = new GzbFlutterConfigs.GzbStandbyService();
                standbyService.setInnerIP(resources.getString(R.string.config_standby_in_ip));
                standbyService.setInnerPort(resources.getString(R.string.config_standby_in_port));
                standbyService.setOuterIP(resources.getString(R.string.config_standby_out_ip));
                standbyService.setOuterPort(resources.getString(R.string.config_standby_out_port));

                GzbFlutterConfigs configs = new GzbFlutterConfigs();
                configs.setStandbyService(standbyService);
                configs.setInnerIP(resources.getString(R.string.config_default_in_ip));
                configs.setInnerPort(resources.getString(R.string.config_default_in_port));
                configs.setOuterIP(resources.getString(R.string.config_default_out_ip));
                configs.setOuterPort(resources.getString(R.string.config_default_out_port));
                configs.setCustomApp(resources.getBoolean(R.bool.config_customized));
                configs.setEnableAgreement(resources.getBoolean(R.bool.config_show_agreement));
                configs.setEnableVersionUpdate(resources.getBoolean(R.bool.config_show_version_update));
                configs.setEnableMainVideoForConf(resources.getBoolean(R.bool.config_enable_main_vieo));
                configs.setEnableShowNews(resources.getBoolean(R.bool.config_show_news_in_recent_chats));
                configs.setDevicePad(resources.getBoolean(R.bool.device_pad));
                String configsJSONString = JSONObject.toJSONString(configs);
                result = configsJSONString;
                       }
                break;
        }

        return result;
    }

    /**
     * Unlike most handlers this one replies itself: QRCodeUtils decodes the image at path and
     * calls back with the decoded text, or with "" on failure, both wrapped as {"result": ...}
     * like the synchronous replies.
     */
    public void handlerQrCode(String method, Map<String, Object> arguments, ResultCallBack back) {
        switch (method) {
            case "scanQrCodeFromImage": {
                Log.d(TAG, "scanQrCodeFromImage()");
                // An absent path is passed on as an empty string.
                String path = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    path = (String) arguments.getOrDefault("path", "");
                } else {
                    if (arguments.get("path") != null) {
                        path = (String) arguments.get("path");
                    }
                }
                QRCodeUtils.analyzeBitmap(path, new QRCodeUtils.AnalyzeCallback() {
                    @Override
                    public void onAnalyzeSuccess(Bitmap mBitmap, String resultStr) {
                        Map resultMap = new HashMap();
                        resultMap.put("result", resultStr);
                        back.onResult(resultMap);
                    }

                    @Override
                    public void onAnalyzeFailed() {
                        Map resultMap = new HashMap();
                        resultMap.put("result", "");
                        back.onResult(resultMap);
                    }
                });

            }break;
        }
    }

    public Object handlerWatermark(String method, Map<String, Object> arguments) {
        // Unknown methods answer false; both known methods answer true.
        Object result = false;

        switch(method){
            case "setupWatermarkConfig":{
                try {
                    String config = "";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        config = (String) arguments.getOrDefault("config", "");
                    } else {
                        if (arguments.get("config") != null) {
                            config = (String) arguments.get("config");
                        }
                    }
                    Log.i(TAG, "setupWatermarkConfig config:" + config);
                    WaterMarkUtils.setWaterMarkString(config);
                } catch (Exception e) {
                    // A failure while storing the config is only logged, and the reply below is
                    // still true.
                    Log.e(TAG, "setupWatermarkConfig failed.", e);
                }
                result = true;
            }break;
            case "setWindowSecure":{
                boolean isSecure = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    isSecure = (boolean) arguments.getOrDefault("isSecure", false);
                } else {
                    if (arguments.get("isSecure") != null) {
                        isSecure = (boolean) arguments.get("isSecure");
                    }
                }
                // Records the flag in WaterMarkUtils and then applies it to the attached
                // activity's window; both steps receive the same value.
                WaterMarkUtils.setSecureEnabled(isSecure);
                WaterMarkUtils.setWindowSecure(activity,isSecure);
                result = true;
            }break;
        }
        return result;
    }

    public Object handlerLog(String method, Map<String, Object> arguments) {
        Object result = false;
        switch (method){
            case "prepareUploadLog":{
                // Both loggers are flushed, the app's own and the jmrtc plugin's, so that anything
                // they buffer is written out before Dart goes on to upload.
                Log.flush();
                com.velreren.jmrtc_flutter_plugin.Log.flush();
                result = true;
            }break;
        }
        return result;
    }

    public Object handlerCall(String method, Map<String, Object> arguments) {
        Object result = false;
        switch (method){
            case "receiveIncomingCall":{
                // Posts a new IncomingCallEvent with no data on the default EventBus; whatever
                // subscribes to it elsewhere handles the call.
                EventBus.getDefault().post(new IncomingCallEvent());
                result = true;
            }break;
        }
        return result;
    }

    public Object handlerIntercom(String method, Map<String, Object> arguments) {
        Object result = false;
        switch (method) {
            case "setIntercomState":{

                boolean isConnected = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    isConnected = (boolean) arguments.getOrDefault("isConnected", false);
                } else {
                    if (arguments.get("isConnected") != null) {
                        isConnected = (boolean) arguments.get("isConnected");
                    }
                }
                // Stored in a static field, so the flag is shared with any code that reads
                // StaticDate and is not tied to this channel instance.
                StaticDate.isIntercomConnected = isConnected;
                result = true;
            } break;
        }

        return result;
    }


    public Object handlerMessage(String method, Map<String, Object> arguments) {
        Object result = false;
        switch (method){
            // Both message methods do no work and answer true; any other name answers false.
            case "getPushMessage":{
                result = true;
            }break;
            case "clearPushMessage":{
                result = true;
            }break;
        }
        return result;
    }

    public Object handlerBJCA(String method, Map<String, Object> arguments, ResultCallBack back) {
        Object result = false;

        // Delegates entirely; it throws if attachActivity has not run, and whatever the delegate
        // returns, including the asynchronous sentinel, goes to handlerMethod unchanged.
        result = bjcaCallHandler.handlerBJCA(method, arguments, back);

        return result;
    }

    /**
     * Most contact cases return directly from inside the switch and bypass result; only
     * getContactsVersion and getAllContacts use it, and unknown methods answer false.
     */
    public Object handlerContacts(String method, Map<String, Object> arguments) {
        Object result = false;

        switch (method){
            case "addOrUpdateContacts":{
                String contactsJSONArray = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contactsJSONArray = (String) arguments.getOrDefault("contactsJSONArray", "");
                } else {
                    if (arguments.get("contactsJSONArray") != null) {
                        contactsJSONArray = (String) arguments.get("contactsJSONArray");
                    }
                }
                // contactsJSONArray is JSON array text parsed into Contact objects; empty text, an
                // empty array, a parse error or an exception from ContactsUtils answer false,
                // otherwise the reply is ContactsUtils' own boolean.
                if(TextUtils.isEmpty(contactsJSONArray)){
                    Log.d(TAG, "addOrUpdateContacts: TextUtils.isEmpty(contactsJson)");
                    return false;
                }

                try {
                    List<ContactsUtils.Contact> contactsList = JSONArray.parseArray(contactsJSONArray, ContactsUtils.Contact.class);
                    if(contactsList == null || contactsList.size() == 0){
                        return false;
                    }

                    return ContactsUtils.addOrUpdateContacts(appContext, contactsList);
                }catch (Exception e){
                    Log.d(TAG, "addOrUpdateContacts: Exception e:" + e.toString());
                    return false;
                }

            }
            case "addOrAppendSysContact":{
                String contactName = "";
                String contactPhoneNum = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contactName = (String) arguments.getOrDefault("contactName", "");
                    contactPhoneNum = (String) arguments.getOrDefault("contactPhoneNum", "");
                } else {
                    if (arguments.get("contactName") != null) {
                        contactName = (String) arguments.get("contactName");
                    }
                    if (arguments.get("contactPhoneNum") != null) {
                        contactPhoneNum = (String) arguments.get("contactPhoneNum");
                    }
                }
                // Name and number default to empty strings and are passed on without further
                // checks.
                return ContactsUtils.addOrAppendSysContact(appContext, contactName, contactPhoneNum);
            }
            case "getContactsVersion":{
                // Answers "" when no context is set, when the lookup throws, or when ContactsUtils
                // returns an empty or null string.
                String version = "";
                try {
                    if(appContext != null){
                        String contactsVersionTemp = ContactsUtils.getContactsVersion(appContext);
                        if(!TextUtils.isEmpty(contactsVersionTemp)){
                            version = contactsVersionTemp;
                        }
                    }
                }catch (Exception e){
                    Log.d(TAG, "getContactsVersion() Exception e:" + e.getMessage());
                }

                result = version;

            }break;
            case "getAllContacts":{
                // Each contact is converted to a JSONObject and added to an array that is sent as
                // JSON text; no context or no contacts gives "[]".
                JSONArray contactsJSONArray = new JSONArray();
                if(appContext != null){
                    List<ContactsUtils.Contact> contactsTemp = ContactsUtils.getAllContacts(appContext);
                    Log.d(TAG, "contactsTemp:" + contactsTemp);
                    if (contactsTemp != null && contactsTemp.size() > 0) {
                        for(ContactsUtils.Contact contact : contactsTemp){
                            contactsJSONArray.add((JSONObject) JSONObject.toJSON(contact));
                        }
                    }
                }

                result = contactsJSONArray.toString();
            }break;
            case "getContactIdsToDelete":{
                // Every path of this case returns the ID array as JSON text: empty input, an empty
                // keyword array or any exception all give "[]", and otherwise it holds the IDs
                // ContactsUtils returned.
                JSONArray remainingContactIds = new JSONArray();

                String keyWordsJSONArray = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    keyWordsJSONArray = (String) arguments.getOrDefault("keyWordsJSONArray", "");
                } else {
                    if (arguments.get("keyWordsJSONArray") != null) {
                        keyWordsJSONArray = (String) arguments.get("keyWordsJSONArray");
                    }
                }
                if(TextUtils.isEmpty(keyWordsJSONArray)){
                    Log.d(TAG, "removeUnnecessaryContacts: TextUtils.isEmpty(keyWordsJSONArray)");
                    return remainingContactIds.toString();
                }

                try {
                    // keyWordsJSONArray must be a JSON array of strings, e.g. ["a","b"]; the
                    // keywords are passed to ContactsUtils, which picks the IDs.
                    List<String> keyWordsList = JSONArray.parseArray(keyWordsJSONArray, String.class);
                    if(keyWordsList == null || keyWordsList.size() == 0){
                        return remainingContactIds.toString();
                    }

                    List<String> ids = ContactsUtils.getContactIdsToDelete(appContext, keyWordsList);

                    if (ids != null && ids.size() >= 0) {
                        for(String id : ids){
                            remainingContactIds.add(id);
                        }
                    }

                    return remainingContactIds.toString();
                }catch (Exception e){
                    Log.d(TAG, "removeUnnecessaryContacts: Exception e:" + e.toString());
                    return remainingContactIds.toString();
                }

            }
            // Same keyword input as getContactIdsToDelete, but ContactsUtils performs the removal
            // and its boolean is the reply; empty or unparsable input gives false.
            case "removeUnnecessaryContacts":{
                String keyWordsJSONArray = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    keyWordsJSONArray = (String) arguments.getOrDefault("keyWordsJSONArray", "");
                } else {
                    if (arguments.get("keyWordsJSONArray") != null) {
                        keyWordsJSONArray = (String) arguments.get("keyWordsJSONArray");
                    }
                }
                if(TextUtils.isEmpty(keyWordsJSONArray)){
                    Log.d(TAG, "removeUnnecessaryContacts: TextUtils.isEmpty(keyWordsJSONArray)");
                    return false;
                }

                try {
                    List<String> keyWordsList = JSONArray.parseArray(keyWordsJSONArray, String.class);
                    if(keyWordsList == null || keyWordsList.size() == 0){
                        return false;
                    }

                    return ContactsUtils.removeUnnecessaryContacts(appContext, keyWordsList);
                }catch (Exception e){
                    Log.d(TAG, "removeUnnecessaryContacts: Exception e:" + e.toString());
                    return false;
                }

            }

        }

        return result;
    }

    /**
     * Paths are read without defaults, so an absent path reaches ShareMsgUtils as null; the reply
     * is true once the call returns without throwing.
     */
    public Object handlerShare(String method, Map<String, Object> arguments) {
        Object result = false;
        switch (method){
            case "shareFileToOtherApps":{
                String path = (String) arguments.get("path");
                ShareMsgUtils.shareFileToOtherApps(activity, path);
                result = true;
            }break;
            case "shareImageToOtherApps":{
                String path = (String) arguments.get("path");
                ShareMsgUtils.shareImageToOtherApps(activity, path);
                result = true;
            }break;
        }
        return result;
    }

    public Object handlerLocation(String method, Map<String, Object> arguments) {
        return locationCallHandler.handlerLocation(method, arguments);
    }

    /**
     * Float window control; unknown methods answer false. The show methods report whether the
     * window came up, while removal and the permission request answer true.
     */
    public Object handlerFloatWindow(String method, Map<String, Object> arguments) {
        Object result = false;
        switch (method){
            case "canDrawOverlays":{
                result = OverlaysUtils.canDrawOverlays(activity);
            } break;
            case "requestOverlaysPermission":{
                // This only starts the permission request; the true reply says nothing about
                // whether permission was granted.
                OverlaysUtils.applyPermission(activity);
                result = true;
            }break;
            case "showCallFloatingWindow":{
                result = showCallFloatingWindow();
            } break;
            case "showConfFloatingWindow":{
                result = showConfFloatingWindow();
            } break;
            case "showIntercomFloatingWindow":{
                Log.d(TAG, "showIntercomFloatingWindow()");
                // Width and height may be absent and stay null here; showIntercomFloatingWindow
                // then picks the showFloat overload that takes no size.
                Integer statusBarWidth = (Integer) arguments.get("width");
                Integer statusBarHeight = (Integer) arguments.get("height");
                Log.d(TAG, "showIntercomFloatingWindow() width:" + statusBarWidth + ",height:" + statusBarHeight);
                result = showIntercomFloatingWindow(statusBarWidth ,statusBarHeight);
            } break;
            case "removeFloatWindow":{
                // Both managers are cleared, FloatWindowManager and NewFloatWindowManager, since
                // the show methods here can put up a window through either.
                FloatWindowManager.getInstance(activity.getApplicationContext()).removeFloatWindow();
                NewFloatWindowManager.INSTANCE.hideFloat();
                result = true;
            } break;
            case "setIntercomRoleState":{
                Log.d(TAG, "setIntercomRoleState()");

                // Absent width and height become 0, but roleState has no default: if it is absent,
                // unboxing it for setIntercomRoleState throws and handlerMethod replies "".
                Integer statusBarWidth = (Integer) arguments.get("width");
                if(statusBarWidth == null){
                    statusBarWidth = 0;
                }
                Integer statusBarHeight = (Integer) arguments.get("height");
                if(statusBarHeight == null){
                    statusBarHeight = 0;
                }
                Integer roleState = (Integer) arguments.get("roleState");
                setIntercomRoleState(statusBarWidth, statusBarHeight, roleState);
                result = true;
            } break;
        }

        return result;
    }



    /**
     * Listener type 0 marks the call window. The window is created only if none is showing, so
     * repeated calls reuse it and just reset the text and listener. Any exception removes both
     * float windows and answers false.
     */
    private boolean showCallFloatingWindow() {
        try {
            Log.d(TAG, "showCallFloatingWindow()  已经开了悬浮窗()");
            FloatWindowManager floatManager = FloatWindowManager.getInstance(activity.getApplicationContext());
            if (!floatManager.isWindowShowing()) {
                floatManager.createFloatWindow(activity.getApplicationContext(), R.drawable.icon_min_call);
            }
            floatManager.setButtonText(R.string.qx_conferenceisbusy);
            floatManager.setOnClickListener(new MotionEventListener(0) {
                @Override
                public void onLongClickDown(int type) {

                }

                @Override
                public void onLongClickUp(int type) {

                }

                @Override
                public void onClick(int type) {
                    onFloatWindowClick(type);
                }
            });

            return true;
        } catch (Exception e) {
            Log.d(TAG, "showCallFloatingWindow()  未开悬浮窗权限()");
            FloatWindowManager.getInstance(activity.getApplicationContext()).removeFloatWindow();
            NewFloatWindowManager.INSTANCE.hideFloat();

            return false;
        }
    }

    /**
     * Same flow as the call window but with the meeting icon and listener type 1, so
     * onFloatWindowClick reports type 1 to Dart.
     */
    private boolean showConfFloatingWindow() {
        try {
            Log.d(TAG, "showConfFloatingWindow()  已经开了悬浮窗()");
            FloatWindowManager floatManager = FloatWindowManager.getInstance(activity.getApplicationContext());
            if (!floatManager.isWindowShowing()) {
                floatManager.createFloatWindow(activity.getApplicationContext(), R.drawable.icon_float_window_metting);
            }
            floatManager.setButtonText(R.string.qx_conferenceisbusy);
            floatManager.setOnClickListener(new MotionEventListener(1) {
                @Override
                public void onLongClickDown(int type) {

                }

                @Override
                public void onLongClickUp(int type) {

                }

                @Override
                public void onClick(int type) {
                    onFloatWindowClick(type);
                }
            });

            return true;
        } catch (Exception e) {
            Log.d(TAG, "showConfFloatingWindow()  未开悬浮窗权限()");
            FloatWindowManager.getInstance(activity.getApplicationContext()).removeFloatWindow();
            NewFloatWindowManager.INSTANCE.hideFloat();

            return false;
        }
    }

    /**
     * Measures the top inset, then shows the intercom window with type 2 through
     * NewFloatWindowManager, forwarding long-press down, long-press up and click to Dart.
     */
    private boolean showIntercomFloatingWindow(Integer statusBarWidth, Integer statusBarHeight) {
        Log.d(TAG, "showIntercomFloatingWindow() width:" + statusBarWidth + ",height:" + statusBarHeight);
        // 状态栏高度
        int statusBarHeightTemp = 0;
        // From API 28 the height is the display cutout's safe top inset; it stays 0 when the root
        // insets are not yet available or the screen has no cutout, in which case getDisplayCutout
        // returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    int left = displayCutout.getSafeInsetLeft();
                    int top = displayCutout.getSafeInsetTop();
                    statusBarHeightTemp = top;
                    int right = displayCutout.getSafeInsetRight();
                    int bottom = displayCutout.getSafeInsetBottom();
                    Log.d(TAG, "left:" + left + "，top:" + top + "，right:" + right + "，bottom:" + bottom);
                } else {
                    System.out.println("java -> displayCutout is null");
                }
            }
        } else {
            try {
                // Below API 28 the status bar height is read by reflection: the dimen resource ID
                // is found by field name and resolved with getDimensionPixelSize, and any
                // reflection failure leaves 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeightTemp = activity.getResources().getDimensionPixelSize(x);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        Log.d(TAG, "statusBarHeight:" + statusBarHeightTemp);

        MotionEventListener motionEventListener = new MotionEventListener(2) {
            @Override
            public void onLongClickDown(int type) {
                onFloatWindowLongPress(type);
            }

            @Override
            public void onLongClickUp(int type) {
                onFloatWindowLongPressUp(type);
            }

            @Override
            public void onClick(int type) {
                onFloatWindowClick(type);
            }
        };

        boolean result = false;
        // A non-zero width selects the overload that also takes width and height; a null or 0
        // width uses the overload with only the top inset. The null check comes before the
        // comparison, so a null width is never unboxed.
        if (statusBarWidth != null && statusBarWidth != 0) {
            result = NewFloatWindowManager.INSTANCE.showFloat(activity.getApplicationContext(), 2, statusBarWidth, statusBarHeight, statusBarHeightTemp, motionEventListener);
        } else {
            result = NewFloatWindowManager.INSTANCE.showFloat(activity.getApplicationContext(), 2, statusBarHeightTemp, motionEventListener);
        }

        return result;
    }

    private void setIntercomRoleState(int statusBarWidth, int statusBarHeight, int roleState) {
        // The manager takes roleState first, then width and height, unlike this method's parameter
        // order.
        NewFloatWindowManager.INSTANCE.setIntercomRoleState(roleState, statusBarWidth, statusBarHeight);
    }

    /**
     * Pushes the shared items to Dart as JSON text under "shareItems"; no reply is awaited.
     */
    public void onShareItemsEvent(String shareItemsJSONArray) {
        Map<String, Object> arguments = new HashMap();
        arguments.put("shareItems", shareItemsJSONArray);
        invokeMethod("Share.onShareItems", arguments);
    }

    public void openMessageEvent(String data) {
        Log.d(TAG, "openMessageEvent() data:" + data);
        Map<String, Object> arguments = new HashMap();
        arguments.put("data", data);
        // The data string is forwarded unchanged under "data".
        invokeMethod("Message.openMessage", arguments);
    }


    public void getUserIdentify(MethodChannel.Result result) {
        Map<String, Object> arguments = new HashMap();
        // Dart's reply to Gzb.getUserIdentify is delivered to the given result; no arguments are
        // sent.
        invokeMethod("Gzb.getUserIdentify", arguments, result);
    }

    public void showRestartAppTips() {
        // Calls like this one send an empty map rather than null arguments, and do not wait for
        // Dart's reply.
        Map<String, Object> arguments = new HashMap();
        invokeMethod("Gzb.showRestartAppTips", arguments);
    }

    public void callContinueClientType(){
        Map<String, Object> arguments = new HashMap();
        invokeMethod("Gzb.callContinueClientType", arguments);
    }

    public void replaceUrl(String url, MethodChannel.Result result){
        Map<String, Object> arguments = new HashMap();
        arguments.put("url", url);
        // Dart's reply is passed to result unchanged.
        invokeMethod("Gzb.replaceUrl", arguments, result);
    }

    public void closeScanncedQrCodePage(){
        Map<String, Object> arguments = new HashMap();
        invokeMethod("QrCode.closeScanncedQrCodePage", arguments);
    }

    public void onScannedQrCodeResultEvent(String resultStr){
        Map<String, Object> arguments = new HashMap();
        // The scanned text goes under "scannedResult"; a null resultStr is sent as null.
        arguments.put("scannedResult", resultStr);
        invokeMethod("QrCode.onScannedQrCodeResult", arguments);
    }

    public void onFloatWindowLongPress(int type) {
        HashMap arguments = new HashMap();
        arguments.put("type", type);
        // The window type is sent under "type"; Dart's reply only produces a log line.
        invokeMethod("FloatWindow.onLongPress", arguments, new MethodChannel.Result() {
            @Override
            public void success(Object o) {
                Log.d(TAG, "invokeMethod() FloatWindow.onLongPress success");
            }

            @Override
            public void error(String s, String s1, Object o) {
                Log.d(TAG, "invokeMethod() FloatWindow.onLongPress error");
            }

            @Override
            public void notImplemented() {
                Log.d(TAG, "invokeMethod() FloatWindow.onLongPress notImplemented");
            }
        });
    }

    public void onFloatWindowLongPressUp(int type) {
        HashMap arguments = new HashMap();
        arguments.put("type", type);
        // Sent when the intercom window's listener reports a long-press release; the type is
        // forwarded the same way as for the press itself.
        invokeMethod("FloatWindow.onLongPressUp", arguments, new MethodChannel.Result() {
            @Override
            public void success(Object o) {
                Log.d(TAG, "invokeMethod() FloatWindow.onLongPressUp success");
            }

            @Override
            public void error(String s, String s1, Object o) {
                Log.d(TAG, "invokeMethod() FloatWindow.onLongPressUp error");
            }

            @Override
            public void notImplemented() {
                Log.d(TAG, "invokeMethod() FloatWindow.onLongPressUp notImplemented");
            }
        });
    }

    public void onFloatWindowClick(int type) {
        // Steps run in this order: both float windows are removed, MainActivity is started through
        // a PendingIntent from the application context, and only then is Dart told which window
        // type was tapped.
        FloatWindowManager.getInstance(activity.getApplication()).removeFloatWindow();
        NewFloatWindowManager.INSTANCE.hideFloat();

        Intent intent = new Intent(activity.getApplication(), MainActivity.class);
        // The request code is random in 0 to 99; when it matches an existing PendingIntent,
        // FLAG_UPDATE_CURRENT reuses that one with this intent's extras. A cancelled intent is
        // only printed, and Dart is still notified.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplication(), new Random().nextInt(100), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

        HashMap arguments = new HashMap();
        arguments.put("type", type);
        invokeMethod("FloatWindow.onClick", arguments, new MethodChannel.Result() {
            @Override
            public void success(Object o) {
                Log.d(TAG, "invokeMethod() FloatWindow.onClick success");
            }

            @Override
            public void error(String s, String s1, Object o) {
                Log.d(TAG, "invokeMethod() FloatWindow.onClick error");
            }

            @Override
            public void notImplemented() {
                Log.d(TAG, "invokeMethod() FloatWindow.onClick notImplemented");
            }
        });
    }

    /**
     * 监听定位的变更
     */
    public void onLocationEvent(LocationEvent event) {
        // Copies each NativeLocation field into a flat map under a matching key, including
        // errorCode and errorInfo, so Dart receives failures through the same call; poiList is
        // passed as its getter returns it. Dart's reply is only logged.
        Map<String, Object> arguments = new HashMap();
        NativeLocation nativeLocation = event.getLocation();
        arguments.put("locTime", nativeLocation.getLocTime());
        arguments.put("locType", nativeLocation.getLocType());
        arguments.put("radius", nativeLocation.getRadius());
        arguments.put("latitude", nativeLocation.getLatitude());
        arguments.put("longitude", nativeLocation.getLongitude());
        arguments.put("altitude", nativeLocation.getAltitude());
        arguments.put("speed", nativeLocation.getSpeed());
        arguments.put("country", nativeLocation.getCountry());
        arguments.put("province", nativeLocation.getProvince());
        arguments.put("city", nativeLocation.getCity());
        arguments.put("district", nativeLocation.getDistrict());
        arguments.put("street", nativeLocation.getStreet());
        arguments.put("address", nativeLocation.getAddress());
        arguments.put("locationDetail", nativeLocation.getLocationDetail());
        arguments.put("poiList", nativeLocation.getPoiList());
        arguments.put("callbackTime", nativeLocation.getCallbackTime());
        arguments.put("errorCode", nativeLocation.getErrorCode());
        arguments.put("errorInfo", nativeLocation.getErrorInfo());
        invokeMethod("Location.onLocation", arguments, new MethodChannel.Result() {
            @Override
            public void success(Object o) {
                Log.d(TAG, "invokeMethod() FloatWindow.onClick success");
            }

            @Override
            public void error(String s, String s1, Object o) {
                Log.d(TAG, "invokeMethod() FloatWindow.onClick error");
            }

            @Override
            public void notImplemented() {
                Log.d(TAG, "invokeMethod() FloatWindow.onClick notImplemented");
            }
        });
    }

    /**
     * Reads the license from the TBS_LICENSE_KEY manifest meta-data, sets it, and starts engine
     * loading only when it is not loaded yet, so later appInitialization calls do not start it
     * again. Does nothing without an application context.
     */
    private void initTbsReader() {
        // 初始化
        if(appContext == null){
            return;
        }
        try {
            ApplicationInfo applicationInfo=appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            String tbs_license=applicationInfo.metaData.getString("TBS_LICENSE_KEY");
            TbsFileInterfaceImpl.setLicenseKey(tbs_license);

            ITbsReaderCallback callBack = new ITbsReaderCallback() {
                @Override
                public void onCallBackAction(Integer integer, Object o, Object o1) {
                    Log.i(TAG, "initEngineAsync onCallBackAction actionType=" + integer + "，args=" + o + "，result=" + o1);
                    // Only action 7002 is inspected: a first argument of 0 logs success and any
                    // other value logs failure, while other actions are just logged above.
                    if(7002 == integer){
                        if((Integer)o == 0){
                            Log.i(TAG, "init tbs reader success");
                        }else{
                            Log.i(TAG, "init tbs reader failed");
                        }
                    }
                }
            };


            if(!TbsFileInterfaceImpl.isEngineLoaded()){
                TbsFileInterfaceImpl.initEngineAsync(appContext, callBack);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // Only a lookup failure for the package is caught here; other exceptions go up to the
            // caller.
            e.printStackTrace();
        }
    }

    // ------------------------
    // 微信
    // ------------------------
    public Object handlerWechat(String method, Map<String, Object> arguments, ResultCallBack back) {
        // Unknown method names answer false.
        Object result = false;
        try {
            switch (method){
                case "openWXApp":{
                    // Both values are read without defaults and are null when Dart omits them.
                    String uiname = (String) arguments.get("userName");
                    String path = (String) arguments.get("path");
                    // The app id comes from the wx_app_id string resource. False when WeChat
                    // refused the request; any exception is logged and gives false too.
                    result = WXAppUtils.openWXApp(appContext, appContext.getString(R.string.wx_app_id), uiname, path);
                }break;
            }
        }catch (Exception e){
            Log.d(TAG, "openWXApp() Exception e:" + e.getMessage());
            result = false;
        }
        return result;
    }
}
