/*
 * Leaves the lock screen on a tap by asking the system to dismiss the keyguard for this window and
 * then finishing the activity.
 */
package com.renrarix.music.ui;

import android.view.View;
import android.view.WindowManager;

class UnlockClickListener implements View.OnClickListener {
final ScreenlockActivity activity;

   UnlockClickListener(ScreenlockActivity activity){
      this.activity = activity;
   }

	public void onClick(View v) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		activity.finish();
	}
}
