package com.jm.gzb.chatting.ui.model;

import com.jm.toolkit.manager.message.entity.FileMessage;

/**
 * A file message as an item of a file list.
 */
public class FileWrapper {

    private final FileMessage message;

    public FileWrapper(FileMessage message) {
        this.message = message;
    }

    public FileMessage getMessage() {
        return message;
    }
}
