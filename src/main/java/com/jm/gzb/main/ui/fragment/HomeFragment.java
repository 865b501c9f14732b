package com.jm.gzb.main.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSONObject;
import com.jm.gzb.R;
import com.jm.gzb.base.GzbBaseFragment;
import com.jm.gzb.data.LocalConfigs;
import com.jm.gzb.listener.OnTabControlListener;
import com.velreren.gzb.skin.SkinManager;
import com.jm.gzb.ui.browser.JeWebView;
import com.jm.gzb.ui.browser.JeWebViewController;
import com.jm.gzb.ui.browser.jstoolkit.JSToolkit;
import com.jm.gzb.ui.view.TabView;
import com.jm.gzb.utils.ThemeModelUtils;
import com.jm.toolkit.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HomeFragment extends GzbBaseFragment implements OnTabControlListener, JeWebViewController {
    private ConstraintLayout mBaseLayout;
    private JeWebView mWebView;
    /**
     * Created with the fragment and initialized in initView. onDestroy shuts it down even if
     * initView never ran.
     */
    private JSToolkit mJSToolkit = new JSToolkit();

    private static final String PARAMS_URL = "PARAMS_URL";
    private String mUrl;

    /**
     * An empty or null url is left out of the bundle, so onCreate reads null into mUrl.
     */
    public static HomeFragment newInstance(String url) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        if(!TextUtils.isEmpty(url)) {
            args.putString(PARAMS_URL, url);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onCreate overwrites mUrl from the arguments, and initView reads it once. A value set here
     * therefore only takes effect if set between onCreate and onViewCreated.
     */
    public void setUrl(String url) {
        this.mUrl = url;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mUrl = getArguments().getString(PARAMS_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        initView(view);
        setUpSkin();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mJSToolkit.shutdown();
        if (mWebView != null) {
            // The null name matches the one used in addJavascriptObject, so the toolkit binding is
            // removed before the view is destroyed.
            mWebView.removeJavascriptObject(null);
            mWebView.destroy();
        }
    }

    @Override
    public void onAttach(Context context) {
       super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setUpSkin() {
        // Registers the base layout's background attribute with R.color.color_main_bg through the
        // base class.
        dynamicAddView(mBaseLayout, "background", R.color.color_main_bg);
    }

    private void initView(View view){

        mBaseLayout = view.findViewById(R.id.baseLayout);
        mJSToolkit.initialize(getContext());
        mWebView = view.findViewById(R.id.webview);
        mWebView.addJavascriptObject(mJSToolkit, null);
        mWebView.setJeWebViewController(this);
        String url = "file:///android_asset/dist/home.html";

        url = ThemeModelUtils.replaceUrl(getContext(), url);
        if(!TextUtils.isEmpty(mUrl)) {
            try {
                url += "&exturl=" + URLEncoder.encode(mUrl, "UTF-8");
                url += "&opendirectly=true";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "append use server home url");
        } else {
            Log.d(TAG, "use native default url");
        }
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.loadUrl(url);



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
        int currentColor = SkinManager.getInstance().getColor(R.color.color_selectiontext);
        Drawable activeDrawable = tabView.getItem().getActiveIconDrawable();
        tabView.setIcon(activeDrawable);
        tabView.setTextColor(currentColor);
    }
    @Override
    public void onTabUnSelect(TabView tabView) {
    }
    /*Tabcontrol interface implements end*/

    @Override
    public void onThemeUpdate() {
        JSONObject jsonObject = new JSONObject();
        // Sends a JSON string of the form {"value": skin} to the page through the toolkit. The
        // WebView is not reloaded.
        jsonObject.put("value", LocalConfigs.getSkin(getActivity()));
        mJSToolkit.onThemeUpdate(jsonObject.toJSONString());
    }

    @Override
    public void updateTitle(String title) {
        Log.e(TAG,"updateTitle:");
    }

    @Override
    public void updateProgress(int progress) {
        Log.e(TAG,"updateProgress:");
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onPageLoadFinish() {
        Log.e(TAG,"onPageLoadFinish:");
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {

    }

    @Override
    public void showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

    }

    @Override
    public void onCreateView(WebView view, Message resultMsg) {
        // Only logs. resultMsg is never sent, so this fragment supplies no new window for
        // window.open.
        Log.e(TAG,"onCreateView:");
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


}
