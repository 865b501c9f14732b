// Stand-in for the maker's server-backed messaging SDK (outside code, not served): conversations.
package com.jm.toolkit.manager.conversation;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.conversation.entity.ConversationGrouping;

public class ConversationManager {

    public void getConversationGrouping(String id, IJMCallback<ConversationGrouping, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
