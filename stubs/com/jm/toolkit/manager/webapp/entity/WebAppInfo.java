// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a web app of the corp.
package com.jm.toolkit.manager.webapp.entity;

public class WebAppInfo {

    public enum ShowMode {
        INNER,
        OUTER
    }

    private String jid;
    private String name;
    private String url;
    private String iconUrl;
    private ShowMode showMode = ShowMode.INNER;
    private boolean deleted;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
    }
}
