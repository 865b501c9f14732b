// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a subscription was added.
package com.jm.toolkit.manager.callback.event;

import com.jm.toolkit.manager.callback.entity.SubscriptionEvent;

public class AddSubscriptionEvent {

    private final SubscriptionEvent event;

    public AddSubscriptionEvent(SubscriptionEvent event) {
        this.event = event;
    }

    public SubscriptionEvent getEvent() {
        return event;
    }
}
