/*
 * Holds the list of PhoneSettingBean entries that PhoneSettingsUtils fills through
 * JSON.parseObject.
 */
package com.velreren.gzb.phonesetting.permissions_settings;

import java.util.List;

public class PhoneSettings {
    private List<PhoneSettingBean> beans;

    public List<PhoneSettingBean> getBeans() {
        return beans;
    }

    public void setBeans(List<PhoneSettingBean> beans) {
        this.beans = beans;
    }
}
