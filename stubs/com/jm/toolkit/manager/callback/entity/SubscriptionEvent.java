// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a server subscription of
// a web app to device events, e.g. "location" with attribute {"interval":60000}.
package com.jm.toolkit.manager.callback.entity;

public class SubscriptionEvent {

    private String name;
    private String attribute;
    private String appId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
