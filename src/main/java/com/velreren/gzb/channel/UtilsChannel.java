/*
 * Answers Flutter method-channel calls named Namespace.method for utility work, sending each reply
 * as a success map. Only the RegExp namespace is handled. Its getFileName call passes the url,
 * contentType and disposition arguments to RegExpUtils.getFileName and returns that result.
 * Unknown names and exceptions leave the reply as {result: ""}, while an unknown RegExp method
 * returns false.
 */
package com.velreren.gzb.channel;

import android.app.Activity;
import android.content.Context;

import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.utils.RegExpUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/*
 * 工具类相关的native调用
 */
public class UtilsChannel extends BaseChannel {
    public static final String TAG = "UtilsChannel";
    /**
     * Set by attachActivity, which replaces the reference each time an activity attaches.
     */
    Activity activity;
    Context appContext;

    public UtilsChannel(Context appContext, BinaryMessenger messenger){
        super(messenger, TAG);
        this.appContext = appContext;
        // callHandler is initialized before this line runs, as field initializers run right after
        // super().
        setMethodCallHandler(callHandler);
    }

    @Override
    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    MethodChannel.MethodCallHandler callHandler = new MethodChannel.MethodCallHandler() {
        @Override
        public void onMethodCall(MethodCall call, MethodChannel.Result result) {
            Map<String,Object> resMap = handlerMethod(call);
            result.success(resMap);
        }
    };

    public Map<String,Object> handlerMethod(MethodCall call){
        String method = call.method;
        Log.d(TAG, "handlerMethod() method:" + method);
        Object res = "";
        Map<String,Object> resMap = new HashMap<>();
        try{
            // "RegExp.getFileName" splits into the namespace and the method name. A name without a
            // dot throws here and falls into the catch.
            String[] methodArr = method.split("\\.");
            String nameSpace = methodArr[0]; // (RegExp)
            String methodName = methodArr[1]; // (getFileName)
            Log.d(TAG, "handlerMethod() nameSpace:" + nameSpace);
            switch (nameSpace){
                case "RegExp":
                    res = handlerRegExp(methodName, (Map<String, Object>) call.arguments);
                    break;

                default:
                    break;
            }
        }catch (Exception exception){
            Log.d(TAG, "handlerMethod() method: exception" + exception.getMessage());
        }
        resMap.put("result",res);
        return resMap;
    }

    //RegExp会方法会在此处理
    public Object handlerRegExp(String methodName, Map<String, Object> arguments){
        // Unknown method names return false. A null argument map throws on the first get, and that
        // exception is caught by handlerMethod.
        Log.d(TAG, "handlerRegExp() method:" + methodName);
        switch (methodName) {
            case "getFileName":
                // A key that is absent arrives as null and is passed to getFileName unchanged.
                String url = (String) arguments.get("url");
                String contentType = (String) arguments.get("contentType");
                String disposition = (String) arguments.get("disposition");

                return RegExpUtils.getFileName(url, contentType, disposition);

            default:
                break;
        }
        return false;
    }
}
