// Stand-in for the Xiaomi push SDK (outside code, not served): a pushed message as the SDK hands
// it to the receiver and puts it in an Intent (Serializable only, so putExtra is not ambiguous).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String messageId;
    private String content;
    private String description;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId='" + messageId + "', description='" + description
                + "', content='" + content + "'}";
    }
}
