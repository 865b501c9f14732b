package com.jm.gzb.ui.browser.jstoolkit;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.jm.gzb.ui.browser.JsAPI;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.callbacks.IJMCallback;
import com.velreren.gzb.browser.CompletionHandler;

import java.util.Locale;
import java.util.Map;

/**
 * The toolkit calls a web page can make: URL rewriting for the signed-in user and the language.
 * After shutdown, answers still in flight are dropped.
 */
public class JSToolkit {

    private volatile boolean mShutdown;
    private Context mContext;
    private String mTheme;

    /**
     * Args {url}; answers {"result":"true","url":...} or {"result":"false","errCode","errMsg"}.
     */
    @JavascriptInterface
    public void JmReplaceUrl(Object arg, final CompletionHandler<String> handler) {
        Map<String, String> map = JsAPI.parseArgs(arg);
        String url = map.get("url");
        if (TextUtils.isEmpty(url)) {
            handler.complete(error("402", "参数错误"));
            return;
        }
        JMToolkit.instance().getPrivacyManager().replaceUrl(url, new IJMCallback<String, JMResult>() {
            @Override
            public void onSuccess(String result) {
                if (mShutdown) {
                    return;
                }
                JSONObject response = new JSONObject(true);
                response.put("result", "true");
                response.put("url", result);
                handler.complete(response.toJSONString());
            }

            @Override
            public void onError(JMResult error) {
                if (mShutdown) {
                    return;
                }
                handler.complete(error(String.valueOf(error.getCode().getValue()), error.getMessage()));
            }
        });
    }

    /**
     * Answers {"result":"true","language":"zh-CN"} with the device language.
     */
    @JavascriptInterface
    public void JmGetLang(Object arg, CompletionHandler<String> handler) {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (!TextUtils.isEmpty(locale.getCountry())) {
            language = language + "-" + locale.getCountry();
        }
        JSONObject response = new JSONObject(true);
        response.put("result", "true");
        response.put("language", language);
        handler.complete(response.toJSONString());
    }

    public void initialize(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
        mShutdown = false;
    }

    /**
     * The skin changed; json is {"value": skin name}.
     */
    public void onThemeUpdate(String json) {
        mTheme = json;
    }

    public void shutdown() {
        mShutdown = true;
    }

    private static String error(String code, String message) {
        JSONObject response = new JSONObject(true);
        response.put("result", "false");
        response.put("errCode", code);
        response.put("errMsg", message);
        return response.toJSONString();
    }
}
