package com.jm.gzb.select.bean;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * What the session selector offers: selectType 0 picks one, 1 several (at most max); the
 * isSupport* flags choose the views it shows. Pre-selected jids are either removable or fixed.
 */
public class SelectViewParameter {

    private final List<String> removableSelectedJids = new ArrayList<>();
    private final List<String> fixedSelectedJids = new ArrayList<>();
    private String baseTitle;
    private int selectType;
    private int max = Integer.MAX_VALUE;
    private String tenementId;
    private String customSelecTableItemList;
    private int recentContactsMax;
    private int searchUserScope = -1;
    private int searchContactFilter = -1;
    private int groupCheckType;
    private boolean supportCustomGroup;
    private boolean supportSearch = true;
    private boolean supportChatroom;
    private boolean supportDepartment;
    private boolean supportLocalContact;
    private boolean supportNumber;
    private boolean supportPublicAccount;
    private boolean supportUserGroup;
    private boolean supportMultipleNodeOrg;
    private boolean supportRecentContacts;

    public List<String> getRemovableSelectedJids() {
        return removableSelectedJids;
    }

    public List<String> getFixedSelectedJids() {
        return fixedSelectedJids;
    }

    public String getBaseTitle() {
        return baseTitle;
    }

    public int getSelectType() {
        return selectType;
    }

    public int getMax() {
        return max;
    }

    public String getTenementId() {
        return tenementId;
    }

    public String getCustomSelecTableItemList() {
        return customSelecTableItemList;
    }

    public int getRecentContactsMax() {
        return recentContactsMax;
    }

    public int getSearchUserScope() {
        return searchUserScope;
    }

    public int getSearchContactFilter() {
        return searchContactFilter;
    }

    public int getGroupCheckType() {
        return groupCheckType;
    }

    public boolean isSupportCustomGroup() {
        return supportCustomGroup;
    }

    public boolean isSupportSearch() {
        return supportSearch;
    }

    public boolean isSupportChatroom() {
        return supportChatroom;
    }

    public boolean isSupportDepartment() {
        return supportDepartment;
    }

    public boolean isSupportLocalContact() {
        return supportLocalContact;
    }

    public boolean isSupportNumber() {
        return supportNumber;
    }

    public boolean isSupportPublicAccount() {
        return supportPublicAccount;
    }

    public boolean isSupportUserGroup() {
        return supportUserGroup;
    }

    public boolean isSupportMultipleNodeOrg() {
        return supportMultipleNodeOrg;
    }

    public boolean isSupportRecentContacts() {
        return supportRecentContacts;
    }

    public static class Builder {

        private final SelectViewParameter p = new SelectViewParameter();

        public static Builder with(Activity activity) {
            return new Builder();
        }

        public Builder withSelectedJidList(List<String> jids, boolean removable) {
            if (jids != null) {
                (removable ? p.removableSelectedJids : p.fixedSelectedJids).addAll(jids);
            }
            return this;
        }

        public Builder withBaseTitle(String value) {
            p.baseTitle = value;
            return this;
        }

        public Builder withSelectType(int value) {
            p.selectType = value;
            return this;
        }

        public Builder withMax(int value) {
            p.max = value;
            return this;
        }

        public Builder withTenementId(String value) {
            p.tenementId = value;
            return this;
        }

        public Builder withCustomSelecTableItemList(String value) {
            p.customSelecTableItemList = value;
            return this;
        }

        public Builder withSupportRecentContacts(int value) {
            p.recentContactsMax = value;
            return this;
        }

        public Builder withSearchUserScope(int value) {
            p.searchUserScope = value;
            return this;
        }

        public Builder withSearchContactFilter(int value) {
            p.searchContactFilter = value;
            return this;
        }

        public Builder withGroupCheckType(int value) {
            p.groupCheckType = value;
            return this;
        }

        public Builder isSupportCustomGroup(boolean value) {
            p.supportCustomGroup = value;
            return this;
        }

        public Builder isSupportSearch(boolean value) {
            p.supportSearch = value;
            return this;
        }

        public Builder isSupportChatroom(boolean value) {
            p.supportChatroom = value;
            return this;
        }

        public Builder isSupportDepartment(boolean value) {
            p.supportDepartment = value;
            return this;
        }

        public Builder isSupportLocalContact(boolean value) {
            p.supportLocalContact = value;
            return this;
        }

        public Builder isSupportNumber(boolean value) {
            p.supportNumber = value;
            return this;
        }

        public Builder isSupportPublicAccount(boolean value) {
            p.supportPublicAccount = value;
            return this;
        }

        public Builder isSupportUserGroup(boolean value) {
            p.supportUserGroup = value;
            return this;
        }

        public Builder isSupportMultipleNodeOrg(boolean value) {
            p.supportMultipleNodeOrg = value;
            return this;
        }

        public Builder isSupportRecentContacts(boolean value) {
            p.supportRecentContacts = value;
            return this;
        }

        public SelectViewParameter build() {
            return p;
        }
    }
}
