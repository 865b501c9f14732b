// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the file server.
package com.jm.toolkit.manager.file;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;

public class FileManager {

    public void getToken(IJMCallback<String, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    /**
     * Uploads a file; the server's file id is the result.
     */
    public void uploadFile(String path, IJMCallback<String, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
