/*
 * Bridge object handed to a web page's JavaScript for one InAppWebView. Page script calls
 * _hideContextMenu and getGzbClassName. The hide request is moved from the JavaScript thread onto
 * the web view's looper. dispose clears the web view reference, so later bridge calls return
 * without doing anything.
 */
package com.valdetec.flutter_inappwebview;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.valdetec.flutter_inappwebview.in_app_webview.InAppWebView;

import io.flutter.plugin.common.MethodChannel;

public class JavaScriptBridgeInterfaceTemp {
    private static final String LOG_TAG = "JSBridgeInterface";
    private InAppWebView inAppWebView;
    private final MethodChannel channel;


    public JavaScriptBridgeInterfaceTemp(InAppWebView inAppWebView) {
        this.inAppWebView = inAppWebView;
        // The channel is read once here; setInAppWebView later swaps only the web view, not this
        // channel.
        channel = inAppWebView.channel;
    }

    public void setInAppWebView(InAppWebView inAppWebView) {
        this.inAppWebView = inAppWebView;
    }

    public InAppWebView getInAppWebView() {
        return inAppWebView;
    }

    @JavascriptInterface
    public void _hideContextMenu() {
        // Reading the field once means the null check and the looper lookup both use the same
        // reference even if dispose clears it meanwhile.
        final InAppWebView webView = inAppWebView;
        if (webView == null)
            return;

        new Handler(webView.getWebViewLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked again because dispose may run between posting and execution, and there
                // may be no menu left to hide.
                if (inAppWebView != null && inAppWebView.floatingContextMenu != null)
                    inAppWebView.hideContextMenu();
            }
        });
    }

    public void dispose() {
        inAppWebView = null;
    }

    @JavascriptInterface
    public String getGzbClassName() {
        // Lets page script see which bridge object it is talking to.
        return "JavaScriptBridgeInterfaceTemp";
    }
}
