// Stand-in for the maker's server-backed messaging SDK (outside code, not served): event reports to the
// server.
package com.jm.toolkit.manager.utils;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;

public class UtilsManager {

    public void reportEvent(String name, String arg1, String arg2, String arg3, IJMCallback<Void, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
