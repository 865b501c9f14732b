// Stand-in for the maker's server-backed messaging SDK (outside code, not served): call-control settings.
package com.jm.toolkit.manager.cti;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.cti.entity.SipConfig;

public class CtiManager {

    public void getPrivacySipConfig(IJMCallback<SipConfig, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
