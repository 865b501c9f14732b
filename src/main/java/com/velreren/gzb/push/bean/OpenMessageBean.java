/*
 * Turns an incoming push payload into a flat holder of message and user identifiers, with one
 * static factory per push channel. Those channels are a Xiaomi message whose content is JSON, a
 * bare string on the HuaWei path taken whole as the pid, and a JSON string whose pid and sender
 * data sit under an "extras" object. Each factory returns null instead of a bean when no non-empty
 * pid can be read, so a bean built by a factory always carries a pid. Other fields stay null when
 * their source value is missing or empty.
 */
package com.velreren.gzb.push.bean;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class OpenMessageBean {

    public static final String TAG = "OpenMessageBean";

    /**
     * Required: each factory gives up and returns null when this would be empty.
     */
    String pid;
    String msgId;
    String senderUserName;
    /**
     * Filled only by resolFromGzb, from the extras object.
     */
    String fromUserId;
    /**
     * The two recipient fields are filled only by resolFromXiaomi.
     */
    String recipientUserName;
    String senderUserCustomId;
    String recipientUserCustomId;
    String alertBody;

    public String getRecipientUserName() {
        return recipientUserName;
    }

    public void setRecipientUserName(String recipientUserName) {
        this.recipientUserName = recipientUserName;
    }

    public String getSenderUserCustomId() {
        return senderUserCustomId;
    }

    public void setSenderUserCustomId(String senderUserCustomId) {
        this.senderUserCustomId = senderUserCustomId;
    }

    public String getRecipientUserCustomId() {
        return recipientUserCustomId;
    }

    public void setRecipientUserCustomId(String recipientUserCustomId) {
        this.recipientUserCustomId = recipientUserCustomId;
    }

    public String getAlertBody() {
        return alertBody;
    }

    public void setAlertBody(String alertBody) {
        this.alertBody = alertBody;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSenderUserName() {
        return senderUserName;
    }

    public void setSenderUserName(String senderUserName) {
        this.senderUserName = senderUserName;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    @Override
    public String toString() {
        // Prints only pid, so the other fields never show in log output made from this.
        return "OpenMessageBean{" +
                "pid='" + pid + '\'' +
                '}';
    }

    /**
     * Reads pid and the user fields from top-level keys of the message content JSON, but msgId and
     * alertBody from the MiPushMessage's own message id and description. For content
     * {"pid":"p1","senderUserName":"a"} with description "hi", the bean holds pid p1,
     * senderUserName a, alertBody hi and null recipient fields.
     */
    public static OpenMessageBean resolFromXiaomi(MiPushMessage message) {
        Log.d(TAG, "resolFromXiaomi() message:" + message);
        if (TextUtils.isEmpty(message.getContent())) {
            Log.e(TAG, "resolFromXiaomi() TextUtils.isEmpty(message)");
            return null;
        }
        // Malformed JSON or any other exception inside this block is logged and ends in the null
        // return below.
        try {
            JSONObject jsonObject = JSONObject.parseObject(message.getContent());
            if (jsonObject == null) {
                Log.e(TAG, "resolFromXiaomi() jsonObject == null");
                return null;
            }
            String pid = jsonObject.getString("pid");
            // An empty or absent pid rejects the whole message, even when the other keys are
            // present.
            if(TextUtils.isEmpty(pid)) {
                Log.e(TAG, "resolFromXiaomi() TextUtils.isEmpty(pid)");
                return null;
            }

            OpenMessageBean bean = new OpenMessageBean();
            bean.setPid(pid);

            String msgId = message.getMessageId();
            // Empty values are skipped so the field keeps null rather than an empty string; the
            // same rule holds for every optional field below.
            if (!TextUtils.isEmpty(msgId)) {
                bean.setMsgId(msgId);
            }

            String alertBody = message.getDescription();
            if (!TextUtils.isEmpty(alertBody)) {
                bean.setAlertBody(alertBody);
            }

            String recipientUserCustomId = jsonObject.getString("recipientUserCustomId");
            if (!TextUtils.isEmpty(recipientUserCustomId)) {
                bean.setRecipientUserCustomId(recipientUserCustomId);
            }

            String recipientUserName = jsonObject.getString("recipientUserName");
            if (!TextUtils.isEmpty(recipientUserName)) {
                bean.setRecipientUserName(recipientUserName);
            }

            String senderUserCustomId = jsonObject.getString("senderUserCustomId");
            if (!TextUtils.isEmpty(senderUserCustomId)) {
                bean.setSenderUserCustomId(senderUserCustomId);
            }

            String senderUserName = jsonObject.getString("senderUserName");
            if (!TextUtils.isEmpty(senderUserName)) {
                bean.setSenderUserName(senderUserName);
            }

            return bean;
        } catch (Exception e) {
            Log.e(TAG, "e：" + e.getMessage());
        }
        return null;
    }

    /**
     * No parsing: the whole non-empty string becomes pid and every other field stays null.
     */
    public static OpenMessageBean resolFromHuaWei(String message) {
        if (TextUtils.isEmpty(message)) {
            Log.e(TAG, "resolFromHuaWei() TextUtils.isEmpty(message)");
            return null;
        }
        OpenMessageBean bean = new OpenMessageBean();
        bean.setPid(message);
        return bean;
    }

    /**
     * Expects a JSON object whose msgId and alert sit at top level while pid, fromUserId and the
     * sender fields sit in a nested extras object. For
     * {"msgId":"m1","alert":"hi","extras":{"pid":"p1"}} the bean gets pid p1, msgId m1 and
     * alertBody hi.
     */
    public static OpenMessageBean resolFromGzb(String message) {
        Log.d(TAG, "resolFromGzb() message:" + message);
        if (TextUtils.isEmpty(message)) {
            Log.e(TAG, "resolFromGzb() TextUtils.isEmpty(message)");
            return null;
        }
        try {
            JSONObject jsonObject = JSONObject.parseObject(message);
            if (jsonObject == null) {
                Log.e(TAG, "resolFromGzb() jsonObject == null");
                return null;
            }
            JSONObject extras = jsonObject.getJSONObject("extras");
            // A missing extras object rejects the message even if top-level msgId and alert exist,
            // since pid can only come from extras.
            if (extras == null) {
                Log.e(TAG, "resolFromGzb() extras == null");
                return null;
            }
            String pid = extras.getString("pid");
            if (TextUtils.isEmpty(pid)) {
                Log.e(TAG, "resolFromGzb() TextUtils.isEmpty(pid)");
                return null;
            }

            OpenMessageBean bean = new OpenMessageBean();
            bean.setPid(pid);

            String msgId = jsonObject.getString("msgId");
            if (!TextUtils.isEmpty(msgId)) {
                bean.setMsgId(msgId);
            }

            String alert = jsonObject.getString("alert");
            if (!TextUtils.isEmpty(alert)) {
                bean.setAlertBody(alert);
            }

            String fromUserId = extras.getString("fromUserId");
            if (!TextUtils.isEmpty(fromUserId)) {
                bean.setFromUserId(fromUserId);
            }

            String senderUserName = extras.getString("senderUserName");
            if (!TextUtils.isEmpty(senderUserName)) {
                bean.setSenderUserName(senderUserName);
            }

            String senderUserCustomId = extras.getString("senderUserCustomId");
            if (!TextUtils.isEmpty(senderUserCustomId)) {
                bean.setSenderUserCustomId(senderUserCustomId);
            }

            return bean;
        } catch (Exception e) {
            Log.e(TAG, "e：" + e.getMessage());
        }
        return null;
    }

}
