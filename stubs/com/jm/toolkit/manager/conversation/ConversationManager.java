// Stand-in for the maker's server-backed messaging SDK (outside code, not served): conversations.
package com.jm.toolkit.manager.conversation;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.manager.conversation.entity.Conversation;
import com.jm.toolkit.manager.conversation.entity.ConversationGrouping;
import com.jm.toolkit.manager.conversation.event.DeleteConversationEvent;
import com.jm.toolkit.manager.conversation.event.UpdateConversationEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationManager {

    /** The conversations kept on the device, latest first. */
    private final List<Conversation> mConversations = new ArrayList<>();

    /**
     * What the SDK does when a conversation changes (a message arrived, it was read...): it moves
     * to the top of the list and an UpdateConversationEvent is posted.
     */
    public void updateConversation(Conversation conversation) {
        synchronized (this) {
            removeLocal(conversation.getId());
            mConversations.add(0, conversation);
        }
        JMToolkit.instance().postEvent(new UpdateConversationEvent());
    }

    public void getAllConversations(IJMCallback<List<Conversation>, JMResult> callback) {
        List<Conversation> conversations;
        synchronized (this) {
            conversations = new ArrayList<>(mConversations);
        }
        ToolkitCallbacks.success(callback, conversations);
    }

    /**
     * Deletes the conversation on the device; a DeleteConversationEvent tells the listeners.
     */
    public void deleteConversation(String id, IJMCallback<Void, JMResult> callback) {
        boolean removed;
        synchronized (this) {
            removed = removeLocal(id);
        }
        ToolkitCallbacks.success(callback, null);
        if (removed) {
            JMToolkit.instance().postEvent(new DeleteConversationEvent(Collections.singletonList(id)));
        }
    }

    public void setConversationTop(String id, IJMCallback<Void, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void cancelConversationTop(String id, IJMCallback<Void, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void topConversationGrouping(String groupId, IJMCallback<JMResult, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void untopConversationGrouping(String groupId, IJMCallback<JMResult, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void renameConversationGrouping(String groupId, String name, IJMCallback<JMResult, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void deleteConversationGrouping(String groupId, IJMCallback<JMResult, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    private boolean removeLocal(String id) {
        for (int i = 0; i < mConversations.size(); i++) {
            if (mConversations.get(i).getId().equals(id)) {
                mConversations.remove(i);
                return true;
            }
        }
        return false;
    }

    public void getConversationGrouping(String id, IJMCallback<ConversationGrouping, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
