// Stand-in for the maker's server-backed messaging SDK (outside code, not served): notices, kept by the server.
package com.jm.toolkit.manager.notice;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.notice.entity.ShadowNotice;

import java.util.List;

public class NoticeManager {

    public void getAllShadowNotices(IJMCallback<List<ShadowNotice>, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
