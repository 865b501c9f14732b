package com.jm.gzb.conf.event;

import com.jm.toolkit.manager.conference.entity.Participator;

/**
 * Asks the conference screen to show one participant's video full screen.
 */
public class OpenFullScreenVideoEvent {

    private final Participator participator;
    private final long ssrc;
    private final String type;

    public OpenFullScreenVideoEvent(Participator participator, long ssrc, String type) {
        this.participator = participator;
        this.ssrc = ssrc;
        this.type = type;
    }

    public Participator getParticipator() {
        return participator;
    }

    public long getSsrc() {
        return ssrc;
    }

    public String getType() {
        return type;
    }
}
