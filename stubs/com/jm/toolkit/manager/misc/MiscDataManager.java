// Stand-in for the maker's server-backed messaging SDK (outside code, not served): lookups across the
// directory.
package com.jm.toolkit.manager.misc;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.misc.entity.ExtendedUserInfo;

public class MiscDataManager {

    public void getUserInfoByNumber(String number, IJMCallback<ExtendedUserInfo, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
