package com.jm.gzb.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * X5 web view with a JavaScript bridge (see JsBridge).
 */
public class DWebView extends WebView {

    private static final String BRIDGE_NAME = "_dsbridge";

    private final JsBridge mBridge = new JsBridge(new JsBridge.ScriptRunner() {
        @Override
        public void evaluateJavascript(String script) {
            DWebView.this.evaluateJavascript(script, null);
        }
    });

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        super.addJavascriptInterface(mBridge, BRIDGE_NAME);
    }

    public void addJavascriptObject(Object object, String namespace) {
        mBridge.addJavascriptObject(object, namespace);
    }

    public void removeJavascriptObject(String namespace) {
        mBridge.removeJavascriptObject(namespace);
    }
}
