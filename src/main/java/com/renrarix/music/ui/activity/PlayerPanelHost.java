/*
 * Declares what a host must expose: the music player service and the sliding panel layout.
 */
package com.renrarix.music.ui.activity;

import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.ui.widgets.SlidingUpPanelLayout;

public interface PlayerPanelHost {
    IMusicPlayerService getPlayerService();

    SlidingUpPanelLayout getSlidingPanel();
}
