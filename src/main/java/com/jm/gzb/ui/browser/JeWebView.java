package com.jm.gzb.ui.browser;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jm.gzb.utils.JsBridge;

/**
 * Android web view with the JavaScript bridge (see JsBridge). Its controller hears of the page's
 * title, progress and loading, file choosers, new windows and full-screen views.
 */
public class JeWebView extends WebView {

    private static final String BRIDGE_NAME = "_dsbridge";

    private final JsBridge mBridge = new JsBridge(new JsBridge.ScriptRunner() {
        @Override
        public void evaluateJavascript(String script) {
            JeWebView.this.evaluateJavascript(script, null);
        }
    });

    private JeWebViewController mController;

    public JeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        super.addJavascriptInterface(mBridge, BRIDGE_NAME);
        setWebChromeClient(new ControllerChromeClient());
    }

    public void addJavascriptObject(Object object, String namespace) {
        mBridge.addJavascriptObject(object, namespace);
    }

    public void removeJavascriptObject(String namespace) {
        mBridge.removeJavascriptObject(namespace);
    }

    public void setJeWebViewController(JeWebViewController controller) {
        mController = controller;
    }

    /**
     * The page finished loading; the web view client calls this.
     */
    public void onLoadFinish() {
        if (mController != null) {
            mController.onPageLoadFinish();
        }
    }

    private class ControllerChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (mController != null) {
                mController.updateTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mController != null) {
                if (newProgress == 0) {
                    mController.onLoadStart();
                }
                mController.updateProgress(newProgress);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (mController == null) {
                return false;
            }
            mController.showFileChooser(filePathCallback, fileChooserParams);
            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            if (mController == null) {
                return false;
            }
            mController.onCreateView(view, resultMsg);
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (mController == null || !mController.onShowCustomView(view, callback)) {
                callback.onCustomViewHidden();
            }
        }

        @Override
        public void onHideCustomView() {
            if (mController != null) {
                mController.onHideCustomView();
            }
        }
    }
}
