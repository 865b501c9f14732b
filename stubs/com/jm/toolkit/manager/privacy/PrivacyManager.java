// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the user's identity for
// web apps, URL rewriting and push settings.
package com.jm.toolkit.manager.privacy;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.privacy.entity.NewPackStrategy;
import com.jm.toolkit.manager.privacy.entity.NewSetPacketStrategyResponse;
import com.jm.toolkit.manager.privacy.entity.PacketStrategy;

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

    public void setPushStrategy(NewPackStrategy request, IJMCallback<NewSetPacketStrategyResponse, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void setPacketStrategy(PacketStrategy request, IJMCallback<Void, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void queryPushToken(String deviceId, IJMCallback<String, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
