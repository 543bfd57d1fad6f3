package com.renrarix.music.ui;

import android.view.View;

import com.renrarix.music.ui.widgets.RepeatingImageButton;

/**
 * Repeating-button callback. The repeat count and the hold duration are forwarded to rewind.
 */
class SeekBackRepeatListener implements RepeatingImageButton.RepeatListener {
	final ScreenlockActivity activity;
	SeekBackRepeatListener(ScreenlockActivity activity) {
		this.activity = activity;
	}

	/**
	 * repeatcount grows while the button stays held.
	 */
	public void onRepeat(View view, long duration, int repeatcount) {
		activity.rewind(repeatcount, duration);
	}
}
