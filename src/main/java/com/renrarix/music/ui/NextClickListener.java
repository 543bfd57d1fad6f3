/*
 * On a tap, asks the bound player service to advance; does nothing while the service is unbound
 * (null), and a RemoteException from the call is swallowed so the tap just has no effect.
 */
package com.renrarix.music.ui;

import android.os.RemoteException;
import android.view.View;

/**
 * Sends next-button taps to the player service.
 */
class NextClickListener implements View.OnClickListener {
	final ScreenlockActivity activity;

	   NextClickListener(ScreenlockActivity activity){
	      this.activity = activity;
	   }

	public void onClick(View v) {
		if (activity.service != null) {
			try {
				activity.service.next();
			} catch (RemoteException ex) {
			}
		}
	}
}
