// Stand-in for the maker's server-backed messaging SDK (outside code, not served): whoever a number belongs
// to: a VCard, LocalContact or PublicAccount.
package com.jm.toolkit.manager.misc.entity;

public class ExtendedUserInfo {

    private final Object extObject;

    public ExtendedUserInfo(Object extObject) {
        this.extObject = extObject;
    }

    public Object getExtObject() {
        return extObject;
    }
}
