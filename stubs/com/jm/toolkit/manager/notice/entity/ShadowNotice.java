// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a notice shown under a
// conversation.
package com.jm.toolkit.manager.notice.entity;

public class ShadowNotice {

    private String session;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
