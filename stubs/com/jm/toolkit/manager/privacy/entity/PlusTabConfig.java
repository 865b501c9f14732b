// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the items of the main screen's
// plus tab.
package com.jm.toolkit.manager.privacy.entity;

import java.util.List;

public class PlusTabConfig {

    private List<Item> availableItems;

    /**
     * type is one of createRoom, makeCall, createConference, scan, url, app, publicAccount,
     * mainTab; relativeId is the id of the app or public account.
     */
    public static class Item {

        private String type;
        private String relativeId;
        private String url;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getRelativeId() {
            return relativeId;
        }

        public void setRelativeId(String relativeId) {
            this.relativeId = relativeId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public List<Item> getAvailableItems() {
        return availableItems;
    }
}
