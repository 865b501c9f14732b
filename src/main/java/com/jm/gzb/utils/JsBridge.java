package com.jm.gzb.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jm.toolkit.Log;
import com.velreren.gzb.browser.CompletionHandler;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The JavaScript bridge of a web view (X5 or Android). Java objects are added under a namespace ("" when null);
 * a page calls their @JavascriptInterface methods through window._dsbridge.call(name, args), where
 * name is "namespace.method" (just "method" for the "" namespace) and args is the JSON
 * {"data": argument, "_dscbstub": "callbackName"}.
 * <p>
 * A method of the form {@code m(Object arg, CompletionHandler<String> handler)} answers through the
 * handler: each value is passed to window[callbackName]({"code":0|1,"data":value}), and the
 * callback is deleted once the call completes. A method {@code m(Object arg)} answers at once:
 * call() returns {"code":0,"data":result}. code -1 means no such method.
 */
public class JsBridge {

    private static final String TAG = "JsBridge";

    /**
     * Runs a script in the page.
     */
    public interface ScriptRunner {
        void evaluateJavascript(String script);
    }

    private final Map<String, Object> mJavascriptObjects = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ScriptRunner mRunner;

    public JsBridge(ScriptRunner runner) {
        mRunner = runner;
    }

    public void addJavascriptObject(Object object, String namespace) {
        if (object == null) {
            return;
        }
        synchronized (mJavascriptObjects) {
            mJavascriptObjects.put(namespace == null ? "" : namespace, object);
        }
    }

    public void removeJavascriptObject(String namespace) {
        synchronized (mJavascriptObjects) {
            mJavascriptObjects.remove(namespace == null ? "" : namespace);
        }
    }

    private void evaluateOnMain(final String script) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mRunner.evaluateJavascript(script);
            }
        });
    }

    private static String answer(int code, Object data) {
        JSONObject object = new JSONObject(true);
        object.put("code", code);
        object.put("data", data);
        return object.toJSONString();
    }

    @JavascriptInterface
    public String call(String name, String argStr) {
        String namespace = "";
        String methodName = name == null ? "" : name;
        int dot = methodName.lastIndexOf('.');
        if (dot >= 0) {
            namespace = methodName.substring(0, dot);
            methodName = methodName.substring(dot + 1);
        }
        Object target;
        synchronized (mJavascriptObjects) {
            target = mJavascriptObjects.get(namespace);
        }
        Object data = null;
        String callbackName = null;
        if (!TextUtils.isEmpty(argStr)) {
            try {
                JSONObject args = JSON.parseObject(argStr);
                Object raw = args.get("data");
                data = raw == null ? null : raw instanceof String ? raw : JSON.toJSONString(raw);
                callbackName = args.getString("_dscbstub");
            } catch (Exception e) {
                Log.e(TAG, "bad arguments of " + name + ": " + e);
            }
        }
        if (target == null) {
            return answer(-1, "no object for namespace " + namespace);
        }
        try {
            Method async = findMethod(target, methodName, true);
            if (async != null) {
                async.invoke(target, data, new BridgeHandler(callbackName));
                return answer(0, null);
            }
            Method sync = findMethod(target, methodName, false);
            if (sync != null) {
                return answer(0, sync.invoke(target, data));
            }
        } catch (Exception e) {
            Log.e(TAG, "call " + name + " failed", e);
            return answer(-1, String.valueOf(e));
        }
        return answer(-1, "no method " + name);
    }

    private static Method findMethod(Object target, String name, boolean async) {
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getAnnotation(JavascriptInterface.class) == null) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (async && types.length == 2 && types[1] == CompletionHandler.class) {
                return method;
            }
            if (!async && types.length == 1) {
                return method;
            }
        }
        return null;
    }

    private class BridgeHandler implements CompletionHandler<String> {

        private final String mCallbackName;

        BridgeHandler(String callbackName) {
            mCallbackName = callbackName;
        }

        @Override
        public void complete(String value) {
            send(value, false, true);
        }

        @Override
        public void complete(String value, boolean error) {
            send(value, error, true);
        }

        @Override
        public void complete() {
            send(null, false, true);
        }

        @Override
        public void setProgressData(String value) {
            send(value, false, false);
        }

        private void send(String value, boolean error, boolean last) {
            if (TextUtils.isEmpty(mCallbackName)) {
                return;
            }
            String script = "try{window." + mCallbackName + "(" + answer(error ? 1 : 0, value) + ");"
                    + (last ? "delete window." + mCallbackName + ";" : "") + "}catch(e){}";
            evaluateOnMain(script);
        }
    }
}
