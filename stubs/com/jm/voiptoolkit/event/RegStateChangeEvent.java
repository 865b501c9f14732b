// Stand-in for the maker's VoIP SDK (outside code, not served): the SIP registration
// changed; code is the SIP status (200 registered), expiration in seconds.
package com.jm.voiptoolkit.event;

public class RegStateChangeEvent {

    private final int code;
    private final int expiration;

    public RegStateChangeEvent(int code, int expiration) {
        this.code = code;
        this.expiration = expiration;
    }

    public int getCode() {
        return code;
    }

    public int getExpiration() {
        return expiration;
    }
}
