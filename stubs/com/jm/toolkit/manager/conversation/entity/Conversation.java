// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a recent conversation.
package com.jm.toolkit.manager.conversation.entity;

public class Conversation {

    private String id;
    private boolean grouping;
    private boolean disabledRemind;
    private int unread;
    private boolean joinIntercom;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isGrouping() {
        return grouping;
    }

    public void setGrouping(boolean grouping) {
        this.grouping = grouping;
    }

    public boolean isDisabledRemind() {
        return disabledRemind;
    }

    public void setDisabledRemind(boolean disabledRemind) {
        this.disabledRemind = disabledRemind;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public boolean isJoinIntercom() {
        return joinIntercom;
    }

    public void setJoinIntercom(boolean joinIntercom) {
        this.joinIntercom = joinIntercom;
    }
}
