/*
 * Closes the lock-screen activity when the OK button of the non-cancelable service-start error
 * dialog built by ScreenlockHandler is pressed; the button index is ignored.
 */
package com.renrarix.music.ui;

import android.content.DialogInterface;

class ErrorDialogListener implements DialogInterface.OnClickListener {
	final ScreenlockHandler handler;

	ErrorDialogListener(ScreenlockHandler handler) {
      this.handler = handler;
   }

   @Override
   public void onClick(DialogInterface di, int which) {
	   handler.activity.finish();
   }
}
