// Stand-in for the maker's server-backed messaging SDK (outside code, not served): user groups.
package com.jm.toolkit.manager.usergroup;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.usergroup.entity.UserGroup;

public class UserGroupManager {

    public void getUserGroupById(String id, IJMCallback<UserGroup, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
