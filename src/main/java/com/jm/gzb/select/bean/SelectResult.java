package com.jm.gzb.select.bean;

/**
 * One session picked in the selector.
 */
public class SelectResult {

    private final String jid;
    private final String name;
    private final String avatar;
    private final String nodeId;

    public SelectResult(String jid, String name, String avatar, String nodeId) {
        this.jid = jid;
        this.name = name;
        this.avatar = avatar;
        this.nodeId = nodeId;
    }

    public String getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNodeId() {
        return nodeId;
    }
}
