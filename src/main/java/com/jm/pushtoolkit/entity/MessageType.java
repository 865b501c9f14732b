package com.jm.pushtoolkit.entity;

/**
 * The "type" of a push frame's message. getName() is the string sent over the socket.
 */
public enum MessageType {
    PING("ping"),
    ACK("ack"),
    PONG("pong"),
    CALL_EVENT("callEvent"),
    CALL_STOP_EVENT("callStopEvent"),
    URGENT_NOTICE("urgentNotice"),
    OFFLINE("offline"),
    CLEAR("clear"),
    AWAKEN_NOTICE("awakenNotice"),
    BLACK_BOX("blackBox");

    private final String name;

    MessageType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
