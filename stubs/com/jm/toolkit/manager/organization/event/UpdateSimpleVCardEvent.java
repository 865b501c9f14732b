// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a user's card changed.
package com.jm.toolkit.manager.organization.event;

import com.jm.toolkit.manager.organization.entity.SimpleVCard;

public class UpdateSimpleVCardEvent {

    private final SimpleVCard simpleVCard;

    public UpdateSimpleVCardEvent(SimpleVCard simpleVCard) {
        this.simpleVCard = simpleVCard;
    }

    public SimpleVCard getSimpleVCard() {
        return simpleVCard;
    }
}
