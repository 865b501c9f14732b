// Stand-in for the maker's server-backed messaging SDK (outside code, not served): device-event subscriptions
// held by the server.
package com.jm.toolkit.manager.callback;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.callback.entity.SubscriptionEvent;

import java.util.List;

public class CallbackManager {

    public void getCallbackEventTypes(IJMCallback<List<SubscriptionEvent>, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    /**
     * Sends a subscribed device event (e.g. a location as JSON) to the web app that subscribed.
     */
    public void reportCallbackEvent(String appId, String eventName, String data, IJMCallback<Void, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
