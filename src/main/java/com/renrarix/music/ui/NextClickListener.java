package com.renrarix.music.ui;

import android.view.View;

/**
 * Passes next-button taps on to the lock screen activity.
 */
class NextClickListener implements View.OnClickListener {
	final ScreenlockActivity activity;

	   NextClickListener(ScreenlockActivity activity){
	      this.activity = activity;
	   }

	public void onClick(View v) {
		activity.onNextClick();
	}
}
