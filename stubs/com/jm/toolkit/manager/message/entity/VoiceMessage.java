// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a chat message carrying a
// voice clip; length in seconds.
package com.jm.toolkit.manager.message.entity;

public class VoiceMessage extends FileMessage {

    private int length;

    private PlayStatus playStatus = PlayStatus.STOPPED;

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public PlayStatus getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(PlayStatus playStatus) {
        this.playStatus = playStatus;
    }

    public enum PlayStatus {
        STOPPED,
        PLAYING
    }
}
