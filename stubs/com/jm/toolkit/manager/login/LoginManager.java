// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the connection to the
// server. Without a server every login ends in a NETWORK_ERR connection event.
package com.jm.toolkit.manager.login;

import com.jm.toolkit.JMErrorCode;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.manager.login.event.ConnectionEvent;

public class LoginManager {

    private String mInnerHost;
    private int mInnerPort;
    private String mOuterHost;
    private int mOuterPort;
    private boolean mAutoReconnect;
    private boolean mKeepAlive;
    private int mKeepAliveSeconds;

    public void setServerAddress(String innerHost, int innerPort, String outerHost, int outerPort) {
        mInnerHost = innerHost;
        mInnerPort = innerPort;
        mOuterHost = outerHost;
        mOuterPort = outerPort;
    }

    public void login(String account, String password) {
        JMToolkit.instance().postEvent(new ConnectionEvent(JMErrorCode.NETWORK_ERR, "", "", ""));
    }

    public void logout() {
        JMToolkit.instance().getSystemManager().setMyJid("");
        JMToolkit.instance().postEvent(new ConnectionEvent(JMErrorCode.LOGIN_LOGOUT_SUCCESS, "", "", ""));
    }

    public boolean isConnected() {
        return false;
    }

    public void reconnect() {
    }

    public void testConnection() {
    }

    public void setAutoReconnect(boolean autoReconnect) {
        mAutoReconnect = autoReconnect;
    }

    public void startKeepAlive(boolean keepAlive, int seconds) {
        mKeepAlive = keepAlive;
        mKeepAliveSeconds = seconds;
    }

    public void stopKeepAlive() {
        mKeepAlive = false;
    }
}
