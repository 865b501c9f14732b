// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a plain text chat message,
// with an optional link card attached.
package com.jm.toolkit.manager.message.entity;

public class TextMessage extends BaseMessage {

    private String content;

    private AttachedFunctionMessage attachedMessage;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public AttachedFunctionMessage getAttachedMessage() {
        return attachedMessage;
    }

    public void setAttachedMessage(AttachedFunctionMessage attachedMessage) {
        this.attachedMessage = attachedMessage;
    }

    /**
     * A link card sent along with the text.
     */
    public static class AttachedFunctionMessage {

        private String picUrl;
        private String title;
        private String desc;
        private String name;
        private String url;

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
