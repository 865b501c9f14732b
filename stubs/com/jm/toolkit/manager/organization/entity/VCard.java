// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a user's full card.
package com.jm.toolkit.manager.organization.entity;

import java.util.ArrayList;
import java.util.List;

public class VCard extends SimpleVCard {

    private String sipAccount;
    private String mobile;
    private List<TenementAttribute> tenementList = new ArrayList<>();

    public String getSipAccount() {
        return sipAccount;
    }

    public void setSipAccount(String sipAccount) {
        this.sipAccount = sipAccount;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public List<TenementAttribute> getTenementList() {
        return tenementList;
    }

    public void setTenementList(List<TenementAttribute> tenementList) {
        this.tenementList = tenementList;
    }
}
