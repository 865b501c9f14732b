package com.jm.gzb.ui.browser.model;

/**
 * A session a web page passes to the selector: sessionType is user, chatroom, localContact,
 * publicAccount or visitor; sessionJId may be left empty when sessionId and sessionType are given.
 */
public class GZBSession {

    private String sessionType;
    private String sessionId;
    private String sessionJId;
    private boolean selected;
    private boolean disabled;

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionJId() {
        return sessionJId;
    }

    public void setSessionJId(String sessionJId) {
        this.sessionJId = sessionJId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
