package com.jm.gzb.ui.browser;

import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The host of a web view: told of the page's title, progress and load state, and asked to pick
 * files, open new windows and show full-screen custom views (true when it did).
 */
public interface JeWebViewController {

    void updateTitle(String title);

    void updateProgress(int progress);

    void onLoadStart();

    void onPageLoadFinish();

    void openFileChooser(ValueCallback<Uri> uploadMsg);

    void showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    void onCreateView(WebView view, Message resultMsg);

    boolean onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

    boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    boolean onHideCustomView();
}
