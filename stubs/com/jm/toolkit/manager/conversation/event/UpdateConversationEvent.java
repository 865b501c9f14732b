// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the conversation list changed.
package com.jm.toolkit.manager.conversation.event;

public class UpdateConversationEvent {
}
