// Stand-in for the maker's VoIP SDK (outside code, not served): the audio output of the call
// changed; device 2 is the loudspeaker.
package com.jm.voiptoolkit.event;

public class VoIPSpeakOnChangedEvent {

    private final int device;

    public VoIPSpeakOnChangedEvent(int device) {
        this.device = device;
    }

    public int getDevice() {
        return device;
    }
}
