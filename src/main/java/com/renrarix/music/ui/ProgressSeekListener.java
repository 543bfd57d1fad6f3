package com.renrarix.music.ui;

import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.SeekBar;

/**
 * Drives the lock-screen seek bar. The bar's range is 0..1000, and it is scaled to the track
 * duration.
 */
class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
  final ScreenlockActivity activity;

   ProgressSeekListener(ScreenlockActivity activity){
      this.activity = activity;
   }


   @Override
   public void onStartTrackingTouch(SeekBar bar) {
      // A new drag resets the last seek time and marks the drag as in progress.
      activity.lastSeekTime = 0;
      activity.trackingSeek = true;
   }

   @Override
   public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
      // Only user drags count, and only while a service is bound. Programmatic progress updates
      // are skipped.
      if (fromuser && activity.playerService != null) {
         final long now = SystemClock.elapsedRealtime();
         activity.lastSeekTime = now;
         // Scales the bar position to milliseconds. For example, progress 250 on a 200000 ms track
         // gives 50000.
         activity.seekPosition = activity.duration * progress / 1000;
         try {
            activity.playerService.getQueueItem(activity.seekPosition);
         } catch (final RemoteException ex) {}
         // Outside a drag, for example with keys, the display is refreshed at once and the pending
         // position is cleared.
         if (!activity.trackingSeek) {
            activity.updateProgress();
            activity.seekPosition = -1;
         }
      }
   }

   @Override
   public void onStopTrackingTouch(SeekBar bar) {
      // -1 means that no seek is pending.
      activity.seekPosition = -1;
      activity.trackingSeek = false;
   }

}
