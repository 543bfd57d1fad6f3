/*
 * Drives seeking from the lock-screen progress bar using activity state shared with its refresh
 * code: a touch drag sets seekPending, each user change maps the bar's 0–1000 range onto the track
 * and seeks at once, and releasing the bar clears the pending state. Changes that arrive without a
 * touch drag update the display immediately instead.
 */
package com.renrarix.music.ui;

import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.SeekBar;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
  final ScreenlockActivity activity;

   ProgressSeekListener(ScreenlockActivity activity){
      this.activity = activity;
   }


   @Override
   public void onStartTrackingTouch(SeekBar bar) {
      // seekPending stays true until onStopTrackingTouch, so changes during the drag skip the
      // immediate refresh below.
      activity.lastSeekStep = 0;
      activity.seekPending = true;
   }

   @Override
   public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
      if (fromuser && activity.service != null) {
         activity.lastSeekStep = SystemClock.elapsedRealtime();
         // Example: trackDuration 240000 and progress 250 give 240000 * 250 / 1000 = 60000;
         // multiplying first keeps integer division from truncating progress to zero.
         activity.pendingSeekPosition = activity.trackDuration * progress / 1000;
         try {
            activity.service.seek(activity.pendingSeekPosition);
         } catch (final RemoteException ex) {}
         // Not dragging, for example a change from keys or a programmatic-but-user-flagged step,
         // so refresh now and reset to -1, the value that marks no pending seek.
         if (!activity.seekPending) {
            activity.updateProgress();
            activity.pendingSeekPosition = -1;
         }
      }
   }

   @Override
   public void onStopTrackingTouch(SeekBar bar) {
      activity.pendingSeekPosition = -1;
      activity.seekPending = false;
   }

}
