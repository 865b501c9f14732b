// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a chat message carrying
// a file.
package com.jm.toolkit.manager.message.entity;

public class FileMessage extends BaseMessage {

    private String path;
    private String name;
    private String fileId;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
