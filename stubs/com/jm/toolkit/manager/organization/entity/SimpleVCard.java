// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a user's short card.
package com.jm.toolkit.manager.organization.entity;

public class SimpleVCard {

    private String jid;
    private String name;
    private String thumbnailAvatarUrl;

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

    public String getThumbnailAvatarUrl() {
        return thumbnailAvatarUrl;
    }

    public void setThumbnailAvatarUrl(String thumbnailAvatarUrl) {
        this.thumbnailAvatarUrl = thumbnailAvatarUrl;
    }
}
