// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a user's attributes in
// one corp (tenement).
package com.jm.toolkit.manager.organization.entity;

import java.util.ArrayList;
import java.util.List;

public class TenementAttribute {

    private String tid;
    private List<VCardAttribute> extAttrs = new ArrayList<>();

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public List<VCardAttribute> getExtAttrs() {
        return extAttrs;
    }

    public void setExtAttrs(List<VCardAttribute> extAttrs) {
        this.extAttrs = extAttrs;
    }
}
