// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the intercom conferences of
// chat rooms changed; chat room id to conference serial number.
package com.jm.toolkit.manager.conference.event;

import java.util.Map;

public class UpdateIntercomConfInfoEvent {

    private final Map<String, String> chatRoomIds;

    public UpdateIntercomConfInfoEvent(Map<String, String> chatRoomIds) {
        this.chatRoomIds = chatRoomIds;
    }

    public Map<String, String> getChatRoomIds() {
        return chatRoomIds;
    }
}
