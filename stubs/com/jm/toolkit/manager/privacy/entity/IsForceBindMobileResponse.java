// Stand-in for the maker's server-backed messaging SDK (outside code, not served): whether the user must bind a
// mobile number, and the text telling them.
package com.jm.toolkit.manager.privacy.entity;

public class IsForceBindMobileResponse {

    private boolean force;
    private String text;

    public boolean isForce() {
        return force;
    }

    public String getText() {
        return text;
    }
}
