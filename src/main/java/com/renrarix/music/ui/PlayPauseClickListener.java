/*
 * Toggles playback on a tap by first asking the service whether it is playing, then pausing or
 * resuming; no-op while the service is null, and a RemoteException is ignored.
 */
package com.renrarix.music.ui;

import android.os.RemoteException;
import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {
	final ScreenlockActivity activity;

	   PlayPauseClickListener(ScreenlockActivity activity) {
		      this.activity = activity;
		   }
	@Override
	public void onClick(View v) {
		if (activity.service != null) {
			try {
				if (activity.service.isPlaying()) {
					activity.service.pause();
				} else {
					activity.service.resume();
				}
			} catch (RemoteException ex) {
			}
		}
	}
}
