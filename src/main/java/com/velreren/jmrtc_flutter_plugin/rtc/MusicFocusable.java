package com.velreren.jmrtc_flutter_plugin.rtc;

/**
 * Told when the app gains or loses audio focus.
 */
public interface MusicFocusable {
    void onGainedAudioFocus();

    /**
     * canDuck is true when the loss allows playing on at a lower volume; focusChange is the
     * AudioManager.AUDIOFOCUS_LOSS* value.
     */
    void onLostAudioFocus(boolean canDuck, int focusChange);
}
