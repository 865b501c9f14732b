// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a company the user belongs to.
package com.jm.toolkit.manager.organization.entity;

public class Tenement {

    private String tid;

    public String getTid() {
        return tid;
    }
}
