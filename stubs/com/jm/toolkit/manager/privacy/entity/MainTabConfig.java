// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the server's configuration of
// the main screen's tabs; a new version replaces the old one.
package com.jm.toolkit.manager.privacy.entity;

public class MainTabConfig {

    private Tabs tabs;

    public static class Tabs {

        private String version;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    public Tabs getTabs() {
        return tabs;
    }

    public void setTabs(Tabs tabs) {
        this.tabs = tabs;
    }
}
