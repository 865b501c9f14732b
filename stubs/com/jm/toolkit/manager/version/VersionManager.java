// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the app versions the server
// offers.
package com.jm.toolkit.manager.version;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.version.entity.VersionInfo;

public class VersionManager {

    public void queryVersion(IJMCallback<VersionInfo, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
