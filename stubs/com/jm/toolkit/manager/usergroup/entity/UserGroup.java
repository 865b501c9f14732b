// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a group of users.
package com.jm.toolkit.manager.usergroup.entity;

public class UserGroup {

    private String groupId;
    private String name;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
