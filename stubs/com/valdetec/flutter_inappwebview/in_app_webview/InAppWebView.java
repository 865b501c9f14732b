// Stand-in for the flutter_inappwebview plugin's web view (outside code, not served): the members
// the app's JavaScript bridge uses.
package com.valdetec.flutter_inappwebview.in_app_webview;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import io.flutter.plugin.common.MethodChannel;

public class InAppWebView extends WebView {

    public MethodChannel channel;

    /** The text-selection menu while it is shown, else null. */
    public LinearLayout floatingContextMenu;

    public InAppWebView(Context context) {
        super(context);
    }

    public Looper getWebViewLooper() {
        return Looper.getMainLooper();
    }

    public void hideContextMenu() {
        if (floatingContextMenu != null && floatingContextMenu.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatingContextMenu.getParent()).removeView(floatingContextMenu);
        }
        floatingContextMenu = null;
    }
}
