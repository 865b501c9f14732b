// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the latest version of the app
// the server offers.
package com.jm.toolkit.manager.version.entity;

import java.util.List;

public class VersionInfo {

    private String version;
    private String url;
    private String extControl;
    private List<String> versionLogs;
    private boolean newerVersion;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getExtControl() {
        return extControl;
    }

    public List<String> getVersionLogs() {
        return versionLogs;
    }

    public boolean isNewerVersion() {
        return newerVersion;
    }
}
