// Stand-in for the maker's server-backed messaging SDK (outside code, not served): one contact found by a
// search; type is the session type of its id.
package com.jm.toolkit.manager.search.entity;

public class SearchContactResult {

    private String id;

    private int type;

    private String extraInfo1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtraInfo1() {
        return extraInfo1;
    }

    public void setExtraInfo1(String extraInfo1) {
        this.extraInfo1 = extraInfo1;
    }
}
