/*
 * Binds the lock-screen activity to the player service. Once connected it stores the service
 * interface and refreshes the screen; if the playback queue or service shows something to play, it
 * reveals the repeat and shuffle buttons and updates the icons, otherwise it closes the lock
 * screen, opening MainActivity first when the activity was started without data.
 */
package com.renrarix.music.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import com.renrarix.music.App;
import com.renrarix.music.service.MusicPlayerServiceStub;

class ScreenlockServiceConnection implements ServiceConnection {
	final ScreenlockActivity activity;

   ScreenlockServiceConnection(ScreenlockActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder service) {
	   // The service must be assigned before refreshAll and the checks below use it.
	   activity.service = MusicPlayerServiceStub.asInterface(service);
	   activity.refreshAll();
      try {
            // Short-circuit order: the remote isPlaying call is made only when the current
            // media-store id is negative, and a RemoteException from it falls through to closing
            // the lock screen.
            if (App.getPlaybackQueue().getCurrentMediaStoreId() >= 0 || activity.service.isPlaying() ||
            		App.getPlaybackQueue().getCurrentItem() != null) {
            	activity.repeatButton.setVisibility(View.VISIBLE);
            	activity.shuffleButton.setVisibility(View.VISIBLE);
            	activity.onPlayStateChanged();
            	activity.updateRepeatIcon();
            	activity.updateShuffleIcon();
            	activity.updatePlayPauseIcon();
            	return;
            }
      } catch (RemoteException ex) {
      }
      // Only a launch without intent data hands over to MainActivity in a new task; with data, the
      // activity just finishes.
      if (activity.getIntent().getData() == null) {
         Intent playerIntent = new Intent(activity.appContext, MainActivity.class);
         playerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         playerIntent.setClass(activity, MainActivity.class);
         activity.startActivity(playerIntent);
      }
      // Reached when nothing is queued or playing, or when the service call failed.
      activity.finish();
   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      // The click listeners check service for null, so clearing it here turns their taps into
      // no-ops until the service reconnects.
      activity.service = null;
   }

};
