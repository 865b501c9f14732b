package com.jm.gzb.tools.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jm.gzb.ui.browser.JsAPI;
import com.jm.gzb.utils.DWebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.velreren.gzb.browser.IJsApiHandler;

/**
 * A web app page: the URL from the "web_bundle" extra ("web_url") in a web view with the JS bridge.
 */
public class AppWebViewActivity extends AppCompatActivity implements IJsApiHandler {

    public static final String EXTRA_WEB_BUNDLE = "web_bundle";

    /**
     * Opens the URL in a new web page screen; title and appId are passed along in the bundle.
     */
    public static void openBrowser(android.content.Context context, String url, String title, String appId) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("web_title", title);
        bundle.putString("app_id", appId);
        Intent intent = com.velreren.gzb.utils.IntentUtils.openWebView(context, AppWebViewActivity.class, bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private DWebView mWebView;
    private JsAPI mJsAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(EXTRA_WEB_BUNDLE);
        String url = bundle == null ? null : bundle.getString("web_url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mWebView = new DWebView(this);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        setContentView(mWebView);
        mJsAPI = new JsAPI();
        mJsAPI.attachHandler(this);
        mWebView.addJavascriptObject(mJsAPI, null);
        mWebView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mJsAPI != null) {
            mJsAPI.proxyActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mJsAPI != null && mJsAPI.proxyWebBack()) {
            return;
        }
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mJsAPI != null) {
            mJsAPI.detachHandler();
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void exitWebApp() {
        finish();
    }

    @Override
    public void minimize(String url) {
        moveTaskToBack(true);
    }

    @Override
    public void setCloseButtonVisible(int visible) {
    }

    @Override
    public void setMoreButtonVisible(int visible) {
    }

    @Override
    public void setWebTitle(String title) {
        setTitle(title);
    }

    @Override
    public void hideTitle() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    public void showShareMenuItem(boolean show) {
    }

    @Override
    public void showRefreshMenuItem(boolean show) {
    }

    @Override
    public void showOpenWidthBrowserMenuItem(boolean show) {
    }

    @Override
    public void showCopyUrlMenuItem(boolean show) {
    }

    @Override
    public void onCountOfMenuItemChange() {
    }

    @Override
    public void setBackButtonVisible(int visible) {
    }

    @Override
    public void setBarColor(int barColor) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(barColor));
        }
    }

    @Override
    public void setMinimizeButtonVisible(int visible) {
    }

    @Override
    public Fragment fragment() {
        return null;
    }

    @Override
    public Activity activity() {
        return this;
    }

    @Override
    public void showBar(int visible) {
        if (getSupportActionBar() != null) {
            if (visible == View.VISIBLE) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }
}
