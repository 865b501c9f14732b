// Stand-in for the maker's server-backed messaging SDK (outside code, not served): server properties of the user
// changed (key to value).
package com.jm.toolkit.manager.privacy.event;

import java.util.Map;

public class UpdatePropertyEvent {

    private final Map<String, String> properties;

    public UpdatePropertyEvent(Map<String, String> properties) {
        this.properties = properties;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
