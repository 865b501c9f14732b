// Stand-in for the maker's server-backed messaging SDK (outside code, not served): conversations were deleted.
package com.jm.toolkit.manager.conversation.event;

import java.util.List;

public class DeleteConversationEvent {

    private final List<String> delSessions;

    public DeleteConversationEvent(List<String> delSessions) {
        this.delSessions = delSessions;
    }

    public List<String> getDelSessions() {
        return delSessions;
    }
}
