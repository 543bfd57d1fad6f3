/*
 * Refreshes the lock-screen activity on player broadcasts: a metadata change redraws track,
 * playlist and play/pause state and restarts the progress refresh, while a play-state change
 * redraws only the play/pause icon; other actions are ignored.
 */
package com.renrarix.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MetaChangeReceiver extends BroadcastReceiver {
	final ScreenlockActivity activity;

	MetaChangeReceiver(ScreenlockActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals("com.renrarix.musicmobi.pixi.musicplayer.metachanged")) {
    	  activity.updateTrackInfo();
    	  activity.updatePlaylistInfo();
    	  activity.updatePlayPauseIcon();
         // Starts the progress loop, which ScreenlockHandler then keeps alive by rescheduling with
         // the delay that updateProgress returns.
         activity.scheduleRefresh(1);
      } else if (action.equals("com.renrarix.musicmobi.pixi.musicplayer.playstatechanged")) {
    	  activity.updatePlayPauseIcon();
      }

   }
}
