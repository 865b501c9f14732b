// Stand-in for the maker's server-backed messaging SDK (outside code, not served): messages are stored and
// fetched by the server.
package com.jm.toolkit.manager.message;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.message.entity.BaseMessage;

import java.util.List;

public class MessageManager {

    public void getMessageById(String messageId, IJMCallback<BaseMessage, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void downloadMessageFile(String messageId, String fileId, String path, IJMCallback<Void, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void forwardMessage(String messageId, List<String> sessions, IJMCallback<Void, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    /**
     * The address of the server's online preview page of a message's file.
     */
    public void getFilePreviewUrl(String messageId, String fileId, IJMCallback<String, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
