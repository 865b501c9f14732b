// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the corp's web apps.
package com.jm.toolkit.manager.webapp;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.webapp.entity.WebAppInfo;

public class WebAppManager {

    public void getWebAppInfo(String id, IJMCallback<WebAppInfo, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
