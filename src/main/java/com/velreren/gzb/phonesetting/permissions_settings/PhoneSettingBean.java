package com.velreren.gzb.phonesetting.permissions_settings;

import java.io.Serializable;
import java.util.List;

/**
 * One brand entry of PhoneSettings.txt: the settings to open on that brand from systemVersion
 * (an SDK level, or empty for any) on.
 */
public class PhoneSettingBean {
    private String brand;
    private String systemVersion;
    private String subject;
    private List<Item> items;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * One setting: icon and animation are drawable names; action names a Settings action
     * (ACTION_SETTINGS, ...), otherwise component is a flattened component name to open.
     */
    public static class Item implements Serializable {
        private String title;
        private String description;
        private String icon;
        private String animation;
        private String action;
        private String component;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getAnimation() {
            return animation;
        }

        public void setAnimation(String animation) {
            this.animation = animation;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getComponent() {
            return component;
        }

        public void setComponent(String component) {
            this.component = component;
        }
    }
}
