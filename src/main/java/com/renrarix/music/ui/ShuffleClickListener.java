/*
 * Passes each tap on the shuffle button to the activity's toggleShuffle.
 */
package com.renrarix.music.ui;

import android.view.View;

class ShuffleClickListener implements View.OnClickListener {
final ScreenlockActivity activity;

   ShuffleClickListener(ScreenlockActivity activity){
      this.activity = activity;
   }

	public void onClick(View v) {
		activity.toggleShuffle();
	}
}
