// Stand-in for the maker's server-backed messaging SDK (outside code, not served): group chats.
package com.jm.toolkit.manager.chatroom;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.chatroom.entity.ChatRoom;

public class ChatRoomManager {

    public void getChatRoomById(String id, IJMCallback<ChatRoom, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
