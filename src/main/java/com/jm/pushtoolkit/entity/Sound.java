package com.jm.pushtoolkit.entity;

/**
 * The "sound" of a push frame. NONE means the message is shown without a tone.
 */
public enum Sound {
    NONE("none");

    private final String name;

    Sound(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
