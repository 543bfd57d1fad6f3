/*
 * Forwards each broadcast it receives to a NowPlayingActivity's handleServiceBroadcast, holding
 * the activity only through a weak reference so a still-registered receiver does not keep a
 * destroyed activity in memory.
 */
package com.renrarix.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Used by NowPlayingActivity
 */
class ActivityReceiver extends BroadcastReceiver {
   private final WeakReference activityRef;

   public ActivityReceiver(NowPlayingActivity activity) {
      activityRef = new WeakReference(activity);
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Null once the activity has been garbage-collected, in which case the broadcast is silently
      // dropped.
      NowPlayingActivity activity = (NowPlayingActivity) activityRef.get();
      if(activity != null){
         activity.handleServiceBroadcast(intent);
      }
   }
};
