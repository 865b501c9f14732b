// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a user group changed.
package com.jm.toolkit.manager.usergroup.event;

import com.jm.toolkit.manager.usergroup.entity.UserGroup;

public class UpdateUserGroupEvent {

    private final UserGroup group;

    public UpdateUserGroupEvent(UserGroup group) {
        this.group = group;
    }

    public UserGroup getGroup() {
        return group;
    }
}
