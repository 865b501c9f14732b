// Stand-in for the maker's server-backed messaging SDK (outside code, not served): web apps changed.
package com.jm.toolkit.manager.webapp.event;

import com.jm.toolkit.manager.webapp.entity.WebAppInfo;

import java.util.List;

public class UpdateWebAppEvent {

    private final List<WebAppInfo> appInfos;

    public UpdateWebAppEvent(List<WebAppInfo> appInfos) {
        this.appInfos = appInfos;
    }

    public List<WebAppInfo> getAppInfos() {
        return appInfos;
    }
}
