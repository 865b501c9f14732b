// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the connection to the
// server. Without a server every login ends in a NETWORK_ERR connection event; a run acting as the
// server logs the user in with loggedInByServer.
package com.jm.toolkit.manager.login;

import com.jm.toolkit.JMErrorCode;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.ToolkitEventBus;
import com.jm.toolkit.manager.JSONRPC.entity.GetNodeServerResponse;
import com.jm.toolkit.manager.login.event.ConnectionEvent;

import org.greenrobot.eventbus.Subscribe;

public class LoginManager {

    private String mInnerHost;
    private int mInnerPort;
    private String mOuterHost;
    private int mOuterPort;
    private boolean mAutoReconnect;
    private boolean mKeepAlive;
    private int mKeepAliveSeconds;
    private volatile boolean mConnected;

    public LoginManager() {
        ToolkitEventBus.get().register(this);
    }

    /** Connected after a successful login, until the next connection event says otherwise. */
    @Subscribe
    public void onEvent(ConnectionEvent event) {
        mConnected = event.getCode() == JMErrorCode.LOGIN_SUCCESS;
    }

    /**
     * A run acting as the server logs the user in: the user's JID, the push node server the
     * server assigns (null for none), then the LOGIN_SUCCESS connection event.
     */
    public void loggedInByServer(String jid, GetNodeServerResponse nodeServer) {
        JMToolkit.instance().getSystemManager().setMyJid(jid);
        JMToolkit.instance().getJSONRPCManager().setNodeServerResponse(nodeServer);
        JMToolkit.instance().postEvent(new ConnectionEvent(JMErrorCode.LOGIN_SUCCESS, "", "", ""));
    }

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
        return mConnected;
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
