package com.mp3.searcher.media;

/**
 * Abstraction for something that can be focused: i.e. can request the
 * audio focus among it and other apps.
 *     
 */
public interface MusicFocusable {
    /** Signals that audio focus was gained. */
    public void onGainedAudioFocus();
    /** Signals that audio focus was lost. */
    public void onLostAudioFocus(boolean canDuck);
}
