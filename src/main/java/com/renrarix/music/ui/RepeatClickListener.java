/*
 * Passes each tap on the repeat button to the activity's cycleRepeat, where the mode change
 * happens.
 */
package com.renrarix.music.ui;

import android.view.View;

class RepeatClickListener implements View.OnClickListener {
   final ScreenlockActivity activity;

   RepeatClickListener(ScreenlockActivity activity){
      this.activity = activity;
   }

   @Override
  public void onClick(View v) {
	   activity.cycleRepeat();
   }
}
