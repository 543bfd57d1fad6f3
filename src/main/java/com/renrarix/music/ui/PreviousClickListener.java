package com.renrarix.music.ui;

import android.os.RemoteException;
import android.view.View;

/**
 * Branches on the 2000 ms threshold returned by getDuration.
 */
class PreviousClickListener implements View.OnClickListener {
	final ScreenlockActivity activity;
	   PreviousClickListener(ScreenlockActivity activity){
		      this.activity = activity;
		   }
	@Override
	public void onClick(View v) {
		// Does nothing while the service is unbound.
		if (activity.service != null) {
			try {
				// Under 2000 ms takes one branch; otherwise the other two calls run in order.
				if (activity.service.getDuration() < 2000) {
					activity.service.next();
				} else {
					activity.service.getQueueItem(0);
					activity.service.stop();
				}
			} catch (RemoteException ex) {
			}
		}
	}
}
