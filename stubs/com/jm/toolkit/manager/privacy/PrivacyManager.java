// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the user's identity for
// web apps, URL rewriting and push settings.
package com.jm.toolkit.manager.privacy;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.privacy.entity.NewPackStrategy;
import com.jm.toolkit.manager.privacy.entity.NewSetPacketStrategyResponse;
import com.jm.toolkit.manager.privacy.entity.PacketStrategy;
import com.jm.toolkit.manager.privacy.entity.SetPacketStrategyResponse;
import com.jm.toolkit.manager.privacy.entity.PlusTabConfigContainer;
import com.jm.toolkit.manager.privacy.entity.MainTabConfig;
import com.jm.toolkit.manager.privacy.entity.IsForceBindMobileResponse;
import com.jm.toolkit.manager.privacy.event.UpdatePropertyEvent;

import java.util.HashMap;
import java.util.Map;

public class PrivacyManager {

    /**
     * The URL to open directly. Without server settings there is nothing to rewrite, so it is the
     * given URL.
     */
    public String getOpenDirectlyUrl(String url) {
        return url;
    }

    /**
     * Fills the signed-in user's values into the URL. Nobody is signed in without a server, so the
     * URL comes back as given.
     */
    public void replaceUrl(String url, IJMCallback<String, JMResult> callback) {
        ToolkitCallbacks.success(callback, url);
    }

    public void queryOauthUserIdentify(IJMCallback<String, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void getUserIdentify(IJMCallback<String, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    private String mAssignedPushToken;

    /** A run acting as the server assigns the user's push token, which setPushStrategy answers. */
    public void assignPushToken(String token) {
        mAssignedPushToken = token;
    }

    public void setPushStrategy(NewPackStrategy request, IJMCallback<NewSetPacketStrategyResponse, JMResult> callback) {
        if (mAssignedPushToken == null) {
            ToolkitCallbacks.noServer(callback);
        } else {
            ToolkitCallbacks.success(callback, new NewSetPacketStrategyResponse(mAssignedPushToken));
        }
    }

    public void setPacketStrategy(PacketStrategy request, IJMCallback<SetPacketStrategyResponse, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    private MainTabConfig mMainTabConfig;

    /**
     * The tab configuration the server sent at login, or null before one came.
     */
    public MainTabConfig getMainTabConfig() {
        return mMainTabConfig;
    }

    /**
     * What the SDK does when the server sends a tab configuration: it is kept, and the property
     * "client.ui.dynamic.mainTabConfig" is posted as changed.
     */
    public void updateMainTabConfig(MainTabConfig config, String json) {
        mMainTabConfig = config;
        Map<String, String> properties = new HashMap<>();
        properties.put("client.ui.dynamic.mainTabConfig", json);
        JMToolkit.instance().postEvent(new UpdatePropertyEvent(properties));
    }

    public void checkForceBindMobile(IJMCallback<IsForceBindMobileResponse, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void queryBindMobileUrl(String account, IJMCallback<String, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void getPlusTabs(IJMCallback<PlusTabConfigContainer, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void setDNDConfig(String session, boolean enabled, IJMCallback<Void, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void queryPushToken(String deviceId, IJMCallback<String, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
