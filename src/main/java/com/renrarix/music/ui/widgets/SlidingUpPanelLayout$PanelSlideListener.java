package com.renrarix.music.ui.widgets;

import android.view.View;

/**
 * Told how far the sliding panel is open and when it ends expanded, collapsed or anchored. The
 * offset is 0 when the panel is expanded and 1 when it is collapsed.
 */
public interface SlidingUpPanelLayout$PanelSlideListener {
    void onPanelSlide(View panel, float slideOffset);

    void onPanelExpanded(View panel);

    void onPanelCollapsed(View panel);

    void onPanelAnchored(View panel);
}
