// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the push strategy the
// app reports to the server: which push services deliver messages and notifications.
package com.jm.toolkit.manager.privacy.entity;

import java.util.List;

public class NewPackStrategy {

    private String deviceId;
    private Common common;
    private GzbPush gzbPush;
    private HwPush hwPush;
    private XmPush xmPush;
    private OPush oPush;
    private VPush vPush;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Common getCommon() {
        return common;
    }

    public void setCommon(Common common) {
        this.common = common;
    }

    public GzbPush getGzbPush() {
        return gzbPush;
    }

    public void setGzbPush(GzbPush gzbPush) {
        this.gzbPush = gzbPush;
    }

    public HwPush getHwPush() {
        return hwPush;
    }

    public void setHwPush(HwPush hwPush) {
        this.hwPush = hwPush;
    }

    public XmPush getXmPush() {
        return xmPush;
    }

    public void setXmPush(XmPush xmPush) {
        this.xmPush = xmPush;
    }

    public OPush getoPush() {
        return oPush;
    }

    public void setoPush(OPush oPush) {
        this.oPush = oPush;
    }

    public VPush getvPush() {
        return vPush;
    }

    public void setvPush(VPush vPush) {
        this.vPush = vPush;
    }

    public static class Common {
        private boolean enabled;
        private boolean active;
        private boolean showMsgDigest;
        private int badgeBase;
        private String appName;
        private List<String> notificationPushServices;
        private List<String> messagePushServices;

        public int getBadgeBase() {
            return badgeBase;
        }

        public void setBadgeBase(int badgeBase) {
            this.badgeBase = badgeBase;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public boolean isShowMsgDigest() {
            return showMsgDigest;
        }

        public void setShowMsgDigest(boolean showMsgDigest) {
            this.showMsgDigest = showMsgDigest;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public List<String> getNotificationPushServices() {
            return notificationPushServices;
        }

        public void setNotificationPushServices(List<String> notificationPushServices) {
            this.notificationPushServices = notificationPushServices;
        }

        public List<String> getMessagePushServices() {
            return messagePushServices;
        }

        public void setMessagePushServices(List<String> messagePushServices) {
            this.messagePushServices = messagePushServices;
        }
    }

    public static class GzbPush {
        private boolean refreshToken;

        public boolean isRefreshToken() {
            return refreshToken;
        }

        public void setRefreshToken(boolean refreshToken) {
            this.refreshToken = refreshToken;
        }
    }

    /**
     * Fields every vendor push entry has.
     */
    public static class VendorPush {
        private String appId;
        private String channelId;
        private String voipChannelId;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public String getVoipChannelId() {
            return voipChannelId;
        }

        public void setVoipChannelId(String voipChannelId) {
            this.voipChannelId = voipChannelId;
        }
    }

    public static class HwPush extends VendorPush {
        private String pushToken;
        private String voipUrgency;

        public String getVoipUrgency() {
            return voipUrgency;
        }

        public void setVoipUrgency(String voipUrgency) {
            this.voipUrgency = voipUrgency;
        }

        public String getPushToken() {
            return pushToken;
        }

        public void setPushToken(String pushToken) {
            this.pushToken = pushToken;
        }
    }

    public static class XmPush extends VendorPush {
        private String alias;
        private String sound;

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getSound() {
            return sound;
        }

        public void setSound(String sound) {
            this.sound = sound;
        }
    }

    public static class VPush extends VendorPush {
        private String alias;

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }
    }

    public static class OPush extends VendorPush {
        private String registrationId;

        public String getRegistrationId() {
            return registrationId;
        }

        public void setRegistrationId(String registrationId) {
            this.registrationId = registrationId;
        }
    }
}
