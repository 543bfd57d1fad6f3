package com.renrarix.music.ui.widgets;

import android.view.View;

/**
 * Receives repeat ticks; demand is milliseconds since the long press started.
 */
public interface RepeatingImageButton$RepeatListener {
    public void onRepeat(View view, long demand, int repeatCount);
}
