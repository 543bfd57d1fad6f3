/*
 * Chooses between going back a track and restarting the current one, based on how far the current
 * track has played.
 */
package com.renrarix.music.ui;

import android.os.RemoteException;
import android.view.View;

/**
 * Branches on the 2000 ms threshold returned by getPosition.
 */
class PreviousClickListener implements View.OnClickListener {
	final ScreenlockActivity activity;
	   PreviousClickListener(ScreenlockActivity activity){
		      this.activity = activity;
		   }
	@Override
	public void onClick(View v) {
		if (activity.service != null) {
			try {
				// Example: a position of 1500 calls previous(); a position of 5000 seeks to 0 and
				// then resumes, so a paused track also starts playing again.
				if (activity.service.getPosition() < 2000) {
					activity.service.previous();
				} else {
					activity.service.seek(0);
					activity.service.resume();
				}
			} catch (RemoteException ex) {
			}
		}
	}
}
