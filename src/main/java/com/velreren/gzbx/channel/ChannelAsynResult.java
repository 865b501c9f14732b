package com.velreren.gzbx.channel;

/**
 * Returned when the handler replies later through its MethodChannel.Result: the channel must not
 * reply for it.
 */
public class ChannelAsynResult extends ChannelResult {

    public ChannelAsynResult() {
        super();
    }
}
