package com.jm.gzb.ui.browser.model;

/**
 * A user a web page passes in, by bare id.
 */
public class JSONWebUser {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
