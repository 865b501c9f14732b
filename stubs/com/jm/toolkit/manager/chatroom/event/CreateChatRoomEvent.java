// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a group chat was
// created or changed.
package com.jm.toolkit.manager.chatroom.event;

import com.jm.toolkit.manager.chatroom.entity.ChatRoom;

public class CreateChatRoomEvent {

    private final ChatRoom room;

    public CreateChatRoomEvent(ChatRoom room) {
        this.room = room;
    }

    public ChatRoom getRoom() {
        return room;
    }
}
