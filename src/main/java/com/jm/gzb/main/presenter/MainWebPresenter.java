package com.jm.gzb.main.presenter;

import com.jm.gzb.base.GzbBasePresenter;
import com.jm.gzb.main.ui.IMainWebView;
import com.jm.toolkit.JMErrorCode;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.Log;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.login.event.ConnectionEvent;
import com.jm.toolkit.manager.webapp.entity.WebAppInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Finds the URL a web-app tab loads: the web app's own URL, or a root URL with the user's values
 * filled in. Tells the tab when the connection comes back.
 */
public class MainWebPresenter extends GzbBasePresenter<IMainWebView> {

    public MainWebPresenter(IMainWebView view) {
        super(view);
        JMToolkit.instance().registerListener(this);
    }

    @Override
    public void detach() {
        super.detach();
        JMToolkit.instance().unregisterListener(this);
    }

    public boolean isConnected() {
        return JMToolkit.instance().getLoginManager().isConnected();
    }

    /**
     * A deleted web app gives an empty URL.
     */
    public void getUrlByAppId(String appId) {
        String jid = JMToolkit.instance().getSystemManager().makeFullJid(appId, 3);
        JMToolkit.instance().getWebAppManager().getWebAppInfo(jid, new IJMCallback<WebAppInfo, JMResult>() {
            @Override
            public void onSuccess(final WebAppInfo info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getAttachView() != null) {
                            getAttachView().getUrlSuccess(info == null || info.isDeleted() ? "" : info.getUrl());
                        }
                    }
                });
            }

            @Override
            public void onError(JMResult error) {
                Log.e(TAG, "getWebAppInfo failed:" + error);
                postError();
            }
        });
    }

    public void getReplaceUrl(String url) {
        JMToolkit.instance().getPrivacyManager().replaceUrl(url, new IJMCallback<String, JMResult>() {
            @Override
            public void onSuccess(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getAttachView() != null) {
                            getAttachView().getUrlSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onError(JMResult error) {
                Log.e(TAG, "replaceUrl failed:" + error);
                postError();
            }
        });
    }

    private void postError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getAttachView() != null) {
                    getAttachView().getUrlError();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionEvent event) {
        if (event.getCode() == JMErrorCode.LOGIN_SUCCESS && getAttachView() != null) {
            getAttachView().onConnected();
        }
    }
}
