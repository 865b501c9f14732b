// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a change of the server
// connection, with the server's message in three languages.
package com.jm.toolkit.manager.login.event;

import com.jm.toolkit.JMErrorCode;

public class ConnectionEvent {

    private final JMErrorCode code;
    private final String message;
    private final String messageTW;
    private final String messageEN;

    public ConnectionEvent(JMErrorCode code, String message, String messageTW, String messageEN) {
        this.code = code;
        this.message = message;
        this.messageTW = messageTW;
        this.messageEN = messageEN;
    }

    public JMErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageTW() {
        return messageTW;
    }

    public String getMessageEN() {
        return messageEN;
    }
}
