// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the answer holding the plus
// tab's configuration.
package com.jm.toolkit.manager.privacy.entity;

public class PlusTabConfigContainer {

    private PlusTabConfig plusTabConfig;

    public PlusTabConfig getPlusTabConfig() {
        return plusTabConfig;
    }
}
