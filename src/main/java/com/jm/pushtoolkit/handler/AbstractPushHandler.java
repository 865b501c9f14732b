/*
 * Base for push-event handlers: each event type has a no-op hook that subclasses override as
 * needed, plus abstract initialize and shutdown for lifecycle. Handlers compare and hash by the
 * name given to the constructor. They also hold an IPushCore, which must be set through
 * setPushCore before any hook that reads getPushCore runs.
 */
package com.jm.pushtoolkit.handler;

import com.jm.pushtoolkit.IPushCore;
import com.jm.pushtoolkit.entity.PushContent;

import java.util.List;

@SuppressWarnings("all")
public abstract class AbstractPushHandler {

    /**
     * Identity key used by equals and hashCode; two handlers with equal names are equal whatever
     * push core they hold.
     */
    private String mName;
    private IPushCore mPushCore;

    public AbstractPushHandler(String name) {
        this.mName = name;
    }

    public abstract void initialize();

    public abstract void shutdown();

    public void handleNotification(String base, String messageContent, int badge, String notificationTag, String messageId, String createTime, String senderId, String messageType, String sound, long createTimestamp) {
    }

    public void handleClearNotification(List<PushContent.Message.ExtraItem> extras) {
    }

    public void handleUrgentNoticeEvent() {
    }

    public void handleAwakenNoticeEvent() {
    }

    public void handleCallEvent(String callId, String callType, String sdkAddress, String did, String caller) {
    }

    public void handleCallStopEvent(String callId) {
    }

    public void handleBlackBoxEvent(String blackBox) {
    }

    public void handleOffline(String messageContent, String notificationTag, String messageId, String sound, long createTimestamp) {
    }

    public void handlePushTokenInvalid() {
    }

    public void handleConflict() {
    }

    public void handlePong() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof AbstractPushHandler)) return false;
        AbstractPushHandler other = (AbstractPushHandler) obj;
        // Only the names are compared, so handlers of different subclasses that share a name are
        // equal.
        return mName.equals(other.mName);
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0.
        return mName == null ? 0 : mName.hashCode();
    }

    public IPushCore getPushCore() {
        return mPushCore;
    }

    public void setPushCore(IPushCore pushCore) {
        this.mPushCore = pushCore;
    }
}
