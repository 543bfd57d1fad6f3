package com.renrarix.music.ui;

import android.view.View;

import com.renrarix.music.ui.widgets.RepeatingImageButton;

/**
 * Repeating-button callback. The repeat count and the hold duration are forwarded to fastForward.
 */
class SeekForwardRepeatListener implements RepeatingImageButton.RepeatListener {
	final ScreenlockActivity activity;
	SeekForwardRepeatListener(ScreenlockActivity activity) {
		this.activity = activity;
	}

	/**
	 * repeatcount grows while the button stays held.
	 */
	public void onRepeat(View view, long duration, int repeatcount) {
		activity.fastForward(repeatcount, duration);
	}
}
