package com.jm.gzb.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import com.jm.gzb.R;
import com.jm.gzb.main.ui.fragment.GzbMainWebFragment;
import com.jm.gzb.main.ui.fragment.HomeFragment;
import com.jm.gzb.utils.JsBridge;
import com.jm.toolkit.JMErrorCode;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.manager.login.event.ConnectionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The web tab and the home tab, hosted in a plain activity as the main screen would host them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {

    private static WebView host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(getMainLooper()).idle();
        return activity.findViewById(R.id.webview);
    }

    /** Opens the bundled page a file:///android_asset URL names, as the web view would. */
    private static void assertBundled(WebView webView, String url) throws Exception {
        String path = android.net.Uri.parse(url).getPath().substring("/android_asset/".length());
        webView.getContext().getAssets().open(path).close();
    }

    private static void connect() {
        JMToolkit.instance().postEvent(new ConnectionEvent(JMErrorCode.LOGIN_SUCCESS, "", "", ""));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void rootUrlLoadsOnceConnectedWithIdentifyIgnored() {
        GzbMainWebFragment fragment = GzbMainWebFragment.newRootUrlInstance("https://intranet.example/?userIdentify=1");
        WebView webView = host(fragment);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        connect();
        assertEquals("https://intranet.example/?ignoreUserIdentify=1&theme=light", shadowOf(webView).getLastLoadedUrl());
        // Nothing to go back to: the host handles Back.
        assertFalse(fragment.onKeyDown(KeyEvent.KEYCODE_BACK, null));
    }

    @Test
    public void appWithoutServerShowsThePermissionPage() throws Exception {
        WebView webView = host(GzbMainWebFragment.newAppIdInstance("42"));
        connect();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("file:///android_asset/error_permission.html?title="));
        assertBundled(webView, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void noSourceShowsTheNetworkErrorPage() throws Exception {
        WebView webView = host(GzbMainWebFragment.newErrorPageInstance());
        connect();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("file:///android_asset/error_network.html?title="));
        assertBundled(webView, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void homeTabOpensTheServerHomeDirectly() {
        WebView webView = host(HomeFragment.newInstance("https://home.example/?a=1&b=2"));
        assertEquals("file:///android_asset/dist/home.html?theme=light&exturl=https%3A%2F%2Fhome.example%2F%3Fa%3D1%26b%3D2&opendirectly=true",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void homePageAsksTheBridgeForTheLanguage() throws Exception {
        WebView webView = host(HomeFragment.newInstance(null));
        assertBundled(webView, shadowOf(webView).getLastLoadedUrl());
        // The page's call: window._dsbridge.call('JmGetLang', {data, _dscbstub}).
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("_dsbridge");
        assertEquals("{\"code\":0}", bridge.call("JmGetLang", "{\"data\":{},\"_dscbstub\":\"onLang\"}"));
        shadowOf(getMainLooper()).idle();
        String answer = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("try{window.onLang({\"code\":0,") && answer.contains("language\\\":\\\"en-US"));
    }
}
