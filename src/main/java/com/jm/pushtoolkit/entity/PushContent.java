package com.jm.pushtoolkit.entity;

import java.util.List;

/**
 * One frame of the push socket, as JSON. A frame holds either a message (control events, pings,
 * acks) or a notification (a chat message to show). The notification is handed on as JSON in the
 * "base" extra, which OpenMessageBean.resolFromGzb reads back, so the property names are the
 * contract.
 */
public class PushContent {
    private Message message;
    private Notification notification;

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public static class Message {
        private String type;
        private String msgId;
        private long timestamp;
        private Extras extras;
        private String fromId;
        private String fromType;
        private String sound;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public Extras getExtras() {
            return extras;
        }

        public void setExtras(Extras extras) {
            this.extras = extras;
        }

        public String getFromId() {
            return fromId;
        }

        public void setFromId(String fromId) {
            this.fromId = fromId;
        }

        public String getFromType() {
            return fromType;
        }

        public void setFromType(String fromType) {
            this.fromType = fromType;
        }

        public String getSound() {
            return sound;
        }

        public void setSound(String sound) {
            this.sound = sound;
        }

        public static class Extras {
            private String callId;
            private String caller;
            private String senderUserName;
            private String confId;
            private String alert;
            private String uploadDir;
            private List<ExtraItem> items;
            private String reqId;

            public String getCallId() {
                return callId;
            }

            public void setCallId(String callId) {
                this.callId = callId;
            }

            public String getCaller() {
                return caller;
            }

            public void setCaller(String caller) {
                this.caller = caller;
            }

            public String getSenderUserName() {
                return senderUserName;
            }

            public void setSenderUserName(String senderUserName) {
                this.senderUserName = senderUserName;
            }

            public String getConfId() {
                return confId;
            }

            public void setConfId(String confId) {
                this.confId = confId;
            }

            public String getAlert() {
                return alert;
            }

            public void setAlert(String alert) {
                this.alert = alert;
            }

            public String getUploadDir() {
                return uploadDir;
            }

            public void setUploadDir(String uploadDir) {
                this.uploadDir = uploadDir;
            }

            public List<ExtraItem> getItems() {
                return items;
            }

            public void setItems(List<ExtraItem> items) {
                this.items = items;
            }

            public String getReqId() {
                return reqId;
            }

            public void setReqId(String reqId) {
                this.reqId = reqId;
            }
        }

        /**
         * One conversation whose notifications a CLEAR message removes.
         */
        public static class ExtraItem {
            private String fromId;

            public String getFromId() {
                return fromId;
            }

            public void setFromId(String fromId) {
                this.fromId = fromId;
            }
        }
    }

    public static class Notification {
        private String msgId;
        private String alert;
        private int badge;
        private String sound;
        private String fromId;
        private String fromType;
        private long timestamp;
        private Extras extras;

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getAlert() {
            return alert;
        }

        public void setAlert(String alert) {
            this.alert = alert;
        }

        public int getBadge() {
            return badge;
        }

        public void setBadge(int badge) {
            this.badge = badge;
        }

        public String getSound() {
            return sound;
        }

        public void setSound(String sound) {
            this.sound = sound;
        }

        public String getFromId() {
            return fromId;
        }

        public void setFromId(String fromId) {
            this.fromId = fromId;
        }

        public String getFromType() {
            return fromType;
        }

        public void setFromType(String fromType) {
            this.fromType = fromType;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public Extras getExtras() {
            return extras;
        }

        public void setExtras(Extras extras) {
            this.extras = extras;
        }

        public static class Extras {
            private String pid;
            private String senderUserName;
            private String senderUserCustomId;
            private String fromUserId;

            public String getPid() {
                return pid;
            }

            public void setPid(String pid) {
                this.pid = pid;
            }

            public String getSenderUserName() {
                return senderUserName;
            }

            public void setSenderUserName(String senderUserName) {
                this.senderUserName = senderUserName;
            }

            public String getSenderUserCustomId() {
                return senderUserCustomId;
            }

            public void setSenderUserCustomId(String senderUserCustomId) {
                this.senderUserCustomId = senderUserCustomId;
            }

            public String getFromUserId() {
                return fromUserId;
            }

            public void setFromUserId(String fromUserId) {
                this.fromUserId = fromUserId;
            }
        }
    }
}
