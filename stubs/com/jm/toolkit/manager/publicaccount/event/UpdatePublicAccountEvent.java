// Stand-in for the maker's server-backed messaging SDK (outside code, not served): an official account
// changed.
package com.jm.toolkit.manager.publicaccount.event;

import com.jm.toolkit.manager.publicaccount.entity.PublicAccount;

public class UpdatePublicAccountEvent {

    private final PublicAccount account;

    public UpdatePublicAccountEvent(PublicAccount account) {
        this.account = account;
    }

    public PublicAccount getAccount() {
        return account;
    }
}
