package com.renrarix.music.ui.activity;

/**
 * Reports the audio session id the equalizer works on.
 */
public interface AudioSessionProvider {
    int getAudioSessionId();
}
