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

    private long size;
    private int result;
    private int process;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * 0 when the last transfer succeeded.
     */
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Transfer state: 1 and 2 while running, 3 when done.
     */
    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }
}
