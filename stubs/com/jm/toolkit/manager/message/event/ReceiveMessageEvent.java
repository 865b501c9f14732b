// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a message arrived.
package com.jm.toolkit.manager.message.event;

import com.jm.toolkit.manager.message.entity.BaseMessage;

public class ReceiveMessageEvent {

    private final BaseMessage baseMessage;

    public ReceiveMessageEvent(BaseMessage baseMessage) {
        this.baseMessage = baseMessage;
    }

    public BaseMessage getBaseMessage() {
        return baseMessage;
    }
}
