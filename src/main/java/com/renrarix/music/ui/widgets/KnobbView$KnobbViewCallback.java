package com.renrarix.music.ui.widgets;

/**
 * Reports the knob value whenever a redraw finds it changed.
 */
public interface KnobbView$KnobbViewCallback
{
	void onValueChanged(int value);
}
