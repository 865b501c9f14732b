// Stand-in for the maker's server-backed messaging SDK (outside code, not served): contacts synced with the
// server. None are synced without one.
package com.jm.toolkit.manager.localcontacts;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.localcontacts.entity.LocalContact;

public class LocalContactsManager {

    public void getLocalContactById(String id, IJMCallback<LocalContact, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
