package com.jm.gzb.main.ui;

/**
 * A web-app tab, as MainWebPresenter drives it.
 */
public interface IMainWebView {

    /**
     * The URL to load; empty when the user may not open the app.
     */
    void getUrlSuccess(String url);

    void getUrlError();

    /**
     * The connection to the server came back.
     */
    void onConnected();
}
