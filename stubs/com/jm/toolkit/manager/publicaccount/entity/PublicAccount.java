// Stand-in for the maker's server-backed messaging SDK (outside code, not served): an official account.
package com.jm.toolkit.manager.publicaccount.entity;

public class PublicAccount {

    private String jid;
    private String name;
    private String avatarUrl;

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

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
