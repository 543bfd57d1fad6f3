/*
 * Runs the lock-screen activity's main-thread messages: what 1 is a self-rescheduling progress
 * refresh and what 2 shows the service-start error dialog; other codes are ignored.
 */
package com.renrarix.music.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.renrarix.music.R;

class ScreenlockHandler extends Handler {
	final ScreenlockActivity activity;

	ScreenlockHandler(ScreenlockActivity activity) {
      this.activity = activity;
   }

   @Override
   public void handleMessage(Message msg) {
	   switch (msg.what) {
	   case 1:
		   // updateProgress returns the delay passed back to scheduleRefresh, so each refresh
		   // books the next one and the loop continues.
		   activity.scheduleRefresh(activity.updateProgress());
		   break;
	   case 2:
		   // Not cancelable, so the only way out is OK, which finishes the activity through
		   // ErrorDialogListener.
		   new AlertDialog.Builder(activity)
		   .setTitle(R.string.service_start_error_title)
		   .setMessage(R.string.service_start_error_msg)
		   .setPositiveButton(android.R.string.ok,
				   new ErrorDialogListener(this))
				   .setCancelable(false)
				   .show();
		   break;
	   default:
		   break;
	   }
   }
}
