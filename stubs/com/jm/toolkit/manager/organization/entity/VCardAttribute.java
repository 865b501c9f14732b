// Stand-in for the maker's server-backed messaging SDK (outside code, not served): one attribute of a card.
package com.jm.toolkit.manager.organization.entity;

public class VCardAttribute {

    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
