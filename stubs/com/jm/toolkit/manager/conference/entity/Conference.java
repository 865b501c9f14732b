// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a conference.
package com.jm.toolkit.manager.conference.entity;

public class Conference {

    private String subject;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
