/*
 * Hosts a web page as a main-screen tab and picks its source from the fragment arguments: an app
 * id, a root URL, or neither, which gives a local network error page. loadUrl either asks
 * MainWebPresenter to resolve the address, and the answer comes back through getUrlSuccess or
 * getUrlError, or it loads the error page directly. Nothing loads at view creation while the
 * presenter reports no connection; onConnected retries. JsAPI is bound to the WebView so page
 * script can take part in back navigation and activity results, and window.open requests are sent
 * on to AppWebViewActivity. A failed load is replaced by an asset error page, and touching that
 * page reloads the source and then clears history once.
 */
package com.jm.gzb.main.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jm.gzb.R;
import com.jm.gzb.base.GzbBaseFragment;
import com.jm.gzb.listener.OnTabControlListener;
import com.jm.gzb.main.presenter.MainWebPresenter;
import com.jm.gzb.main.ui.IMainWebView;
import com.velreren.gzb.skin.SkinManager;
import com.jm.gzb.tools.ui.activity.AppWebViewActivity;
import com.velreren.gzb.browser.IJsApiHandler;
import com.jm.gzb.ui.browser.JeWebView;
import com.jm.gzb.ui.browser.JeWebViewController;
import com.jm.gzb.ui.browser.JsAPI;
import com.jm.gzb.ui.view.TabView;
import com.jm.gzb.utils.ThemeModelUtils;
import com.jm.toolkit.Log;

import java.util.HashMap;
import java.util.Map;

public class GzbMainWebFragment extends GzbBaseFragment
        implements JeWebViewController, IJsApiHandler, IMainWebView, OnTabControlListener {

    public static final String APP_ID = "APP_ID";
    /**
     * Set from APP_ID. When it is non-empty it takes priority, and onCreate does not read ROOT_URL
     * at all.
     */
    private String mAppId;

    public static final String ROOT_URL = "ROOT_URL";
    private String mUrl;

    private View mBaseLayout;
    private JeWebView mWebView;
    private JsAPI jsAPI;


    private MainWebPresenter mainWebPresenter;

    /**
     * Time of the last reload started by touching an error page. Touches within 3000 ms of it are
     * ignored.
     */
    private long lastTouchTimestamp;
    /**
     * Set when a touch reloads from an error page. onPageLoadFinish consumes it to clear history
     * once, so back cannot return to the error page.
     */
    private boolean clearHistory;

    public static GzbMainWebFragment newAppIdInstance(String appId) {
        Bundle args = new Bundle();
        args.putString(APP_ID, appId);
        GzbMainWebFragment fragment = new GzbMainWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static GzbMainWebFragment newRootUrlInstance(String rootUrl) {
        Bundle args = new Bundle();
        args.putString(ROOT_URL, rootUrl);
        GzbMainWebFragment fragment = new GzbMainWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores an empty argument bundle, so onCreate leaves both mAppId and mUrl null and loadUrl
     * falls through to the network error page.
     */
    public static GzbMainWebFragment newErrorPageInstance() {
        Bundle args = new Bundle();
        GzbMainWebFragment fragment = new GzbMainWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public GzbMainWebFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When APP_ID is non-empty, ROOT_URL is never read and mUrl stays null, so loadUrl uses
        // only the app id.
        if (getArguments() != null) {
            this.mAppId = getArguments().getString(APP_ID);
            if(TextUtils.isEmpty(this.mAppId)) {
                this.mUrl = getArguments().getString(ROOT_URL);
            }
            Log.i(TAG, "onCreate, appId:" + mAppId + ", url:" + mUrl);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so a JsAPI call that started an activity can receive its answer. jsAPI
        // is null until the view has been created.
        if (jsAPI != null) {
            jsAPI.proxyActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_web, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setUpSkin();
    }

    public void setUpSkin() {
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        // The presenter must exist before loadUrl runs, because both the touch listener and the
        // connection check below reach it.
        mainWebPresenter = new MainWebPresenter(this);

        mWebView = view.findViewById(R.id.webview);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        jsAPI = new JsAPI();
        jsAPI.attachHandler(this);
        mWebView.setJeWebViewController(this);
        mWebView.addJavascriptObject(jsAPI, null);
        mWebView.setWebViewClient(new MainWebViewClient(mWebView));
        // Multiple windows, together with the next setting, make window.open reach
        // onCreateView(WebView, Message) below instead of replacing the current page.
        mWebView.getSettings().setSupportMultipleWindows(true);
        /**
         * 允许 window.open() 打开新的窗口
         */
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // 点击错误页时重新加载
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both asset error pages contain android_asset/error in their URL. With the 3000
                // ms gap, a touch at t=1000 reloads and a later touch at t=3500 is ignored, since
                // 2500 is not over 3000. Returning false lets the WebView still handle the touch.
                if (mWebView != null
                        && mWebView.getUrl() != null
                        && mWebView.getUrl().contains("android_asset/error")
                        && System.currentTimeMillis() - lastTouchTimestamp > 3000
                        && mainWebPresenter.isConnected()) {
                    loadUrl();
                    lastTouchTimestamp = System.currentTimeMillis();
                    clearHistory = true;
                }
                return false;
            }
        });


        // When offline nothing is loaded here, and the presenter's onConnected callback starts the
        // first load later.
        if (mainWebPresenter.isConnected()) {
            loadUrl();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each member is null-checked because onDestroy can run without onViewCreated having run.
        // The presenter and the JsAPI handler link are released before the WebView is destroyed.
        if (mainWebPresenter != null) {
            mainWebPresenter.detach();
        }
        if (jsAPI != null) {
            jsAPI.detachHandler();
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    /**
     * The two presenter branches answer asynchronously through getUrlSuccess or getUrlError. Only
     * the last branch loads a page directly.
     */
    private void loadUrl() {
        if (!TextUtils.isEmpty(mAppId)) {
            mainWebPresenter.getUrlByAppId(mAppId);
        } else if (!TextUtils.isEmpty(mUrl)) {
            String url = mUrl.replace("userIdentify", "ignoreUserIdentify");
            mainWebPresenter.getReplaceUrl(url);
        } else {
            String url = "";
            // Either context source builds the same URL. If both are null, url stays empty and an
            // empty string goes through replaceUrl.
            if(getContext() != null) {
                url = getNetWorkErrorPageUrl(getContext());
            } else if(getActivity() != null) {
                url = getNetWorkErrorPageUrl(getActivity());
            }

            // 添加模板参数
            url = ThemeModelUtils.replaceUrl(getContext(), url);
            Log.i(TAG, "loadUrl:" + url);
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onThemeUpdate() {
        if(mWebView != null) {
            // clearCache(true) also removes disk files, so the reload that follows cannot be
            // served from cache.
            mWebView.clearCache(true);
            ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mWebView.setLayoutParams(layoutParams);
            loadUrl();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    @Nullable
    public Activity activity() {
        return null;
    }

    @Override
    @Nullable
    public Fragment fragment() {
        return this;
    }

    /**
     * Bar, title, button and menu requests from the page have no effect in this fragment.
     */
    @Override
    public void showBar(int type) {

    }

    @Override
    public void setBarColor(int colorId) {

    }

    @Override
    public void setWebTitle(String title) {

    }

    @Override
    public void exitWebApp() {

    }

    @Override
    public void hideTitle() {

    }

    @Override
    public void minimize(String command) {

    }

    @Override
    public void setMinimizeButtonVisible(int visibility) {

    }

    @Override
    public void setMoreButtonVisible(int visibility) {

    }

    @Override
    public void setCloseButtonVisible(int visibility) {

    }

    @Override
    public void setBackButtonVisible(int visibility) {

    }

    @Override
    public void showRefreshMenuItem(boolean show) {

    }

    @Override
    public void showShareMenuItem(boolean show) {

    }

    @Override
    public void showCopyUrlMenuItem(boolean show) {

    }

    @Override
    public void showOpenWidthBrowserMenuItem(boolean show) {

    }

    @Override
    public void onCountOfMenuItemChange() {

    }

    @Override
    public void updateTitle(String title) {
    }

    @Override
    public void updateProgress(int progress) {
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onPageLoadFinish() {
        // Consumes the flag set by the error-page touch, so only the load that replaced the error
        // page wipes history.
        if (clearHistory) {
            clearHistory = false;
            mWebView.clearHistory();
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {

    }

    @Override
    public void showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

    }

    @Override
    public void onCreateView(WebView view, Message resultMsg) {
        // A non-empty hit-test extra, such as the link under the touch, is opened directly in
        // AppWebViewActivity. resultMsg is then never sent, so no child window is created.
        WebView.HitTestResult result = view.getHitTestResult();
        if (result != null) {
            String data = result.getExtra();
            if (!TextUtils.isEmpty(data)) {
                Log.i(TAG, "using extra data to create browser");
                AppWebViewActivity.openBrowser(view.getContext(), data, "", "");
                return;
            }
        }
        // Otherwise a throwaway WebView is handed to the transport, and sendToTarget completes the
        // window.open. That view's first navigation is redirected to AppWebViewActivity, and
        // returning true stops the load there.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        if (transport != null) {
            Log.i(TAG, "using view transport to create browser");
            WebView newWebView = new WebView(getContext());
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    AppWebViewActivity.openBrowser(view.getContext(), url, "", "");
                    // Destroy is posted to the main looper so that it runs after this callback
                    // returns rather than inside it.
                    new Handler(Looper.getMainLooper()).post(() -> view.destroy());
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        return false;
    }

    @Override
    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        return false;
    }

    @Override
    public boolean onHideCustomView() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the back key is handled. Returning false lets the host apply its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = handleGoBack();
        }
        return handled;
    }

    private boolean handleGoBack() {
        // Checks in priority order: the page's own back handler through JsAPI, then a go-back URL
        // supplied by the page, then WebView history. Returns false when none of them applies.
        if (!jsAPI.proxyWebBack()) {
            String mGoBackUrl = jsAPI.getGoBackUrl();
            if (mWebView != null) {
                if (!TextUtils.isEmpty(mGoBackUrl)) {
                    mWebView.loadUrl(ThemeModelUtils.replaceUrl(getContext(), mGoBackUrl));
                    return true;
                } else if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
            }
        }
        return false;
    }

    public class MainWebViewClient extends WebViewClient {
        private JeWebView webView;

        public MainWebViewClient(JeWebView webView) {
            this.webView = webView;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * 加载失败时显示网络错误页
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // The failing URL is sent under three header names: Referer, referer and failingUrl.
            Map<String, String> additionalHttpHeaders = new HashMap<>();
            additionalHttpHeaders.put("Referer", failingUrl);
            additionalHttpHeaders.put("referer", failingUrl);
            additionalHttpHeaders.put("failingUrl", failingUrl);

            // Shows the network error page in place of the failed load. A later touch on it
            // reloads through loadUrl from the original source, not from failingUrl.
            webView.loadUrl(getNetWorkErrorPageUrl(webView.getContext()), additionalHttpHeaders);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load; no error lets the load proceed.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reports completion to JeWebView before the default handling runs.
            webView.onLoadFinish();
            super.onPageFinished(view, url);
        }
    }

    private String getNetWorkErrorPageUrl(Context context) {
        String title = context.getResources().getString(R.string.qx_weberror);
        String message = context.getResources().getString(R.string.qx_taptoreload);
        String url = "file:///android_asset/error_network.html" + "?title=" + title + "&message=" + message;
        return url;
    }


    private String getPermissionErrorPageUrl(Context context) {
        String title = context.getResources().getString(R.string.qx_weberror);
        String message = context.getResources().getString(R.string.qx_nopermission);
        String url = "file:///android_asset/error_permission.html" + "?title=" + title + "&message=" + message;
        return url;
    }

    @Override
    public void getUrlSuccess(String url) {
        Log.d(TAG, "getUrlSuccess(String url) -> url:" + url);
        // An empty resolved URL is treated as a failure and shows the permission error page, the
        // same page getUrlError loads.
        if (TextUtils.isEmpty(url)) {
            url = getPermissionErrorPageUrl(getContext());
            mWebView.loadUrl(ThemeModelUtils.replaceUrl(getContext(), url));
        } else {
            // 添加模板参数
            url = ThemeModelUtils.replaceUrl(getContext(), url);
            Log.i(TAG, "getUrlSuccess loadUrl:" + url);
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void getUrlError() {
        Log.e(TAG, "getUrlError");
        String url = getPermissionErrorPageUrl(getContext());
        mWebView.loadUrl(ThemeModelUtils.replaceUrl(getContext(), url));
    }

    @Override
    public void onConnected() {
        loadUrl();
    }

    /*Tabcontrol interface implements start*/
    @Override
    public void attachTabView(TabView tabView) {

    }

    @Override
    public void onTabClick(TabView tabView) {

    }

    @Override
    public void onTabSelect(TabView tabView) {
        // A selected tab gets the skin's selection text colour and the item's active icon.
        // onTabUnSelect does not change either back.
        int currentColor = SkinManager.getInstance().getColor(R.color.color_selectiontext);
        Drawable activeDrawable = tabView.getItem().getActiveIconDrawable();
        tabView.setIcon(activeDrawable);
        tabView.setTextColor(currentColor);
    }


    @Override
    public void onTabUnSelect(TabView tabView) {
    }
    /*Tabcontrol interface implements end*/
}
