/*
 * Keeps the lock screen's clock, battery display and dimming in step with system broadcasts: date
 * and midnight actions refresh the date, battery changes pass their extras on, and screen off/on
 * set the activity's dimmed flag before applying the window dim.
 */
package com.renrarix.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

class ScreenStateReceiver extends BroadcastReceiver {
final ScreenlockActivity activity;

	ScreenStateReceiver(ScreenlockActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      intent.getCategories();
      if (Intent.ACTION_DATE_CHANGED.equals(action)) {
    	  activity.updateDate();
      } else if ("com.android.deskclock.MIDNIGHT".equals(action)) {
    	  activity.updateDate();
      } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
    	  // Reads the plugged, status and level extras, falling back to 0, BATTERY_STATUS_UNKNOWN
    	  // and 0 when an extra is absent.
    	  activity.updateBatteryLevel(intent.getIntExtra("plugged", 0),
                    intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN),
                    intent.getIntExtra("level", 0));
      } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
    	  activity.dimmed = true;
    	  // The lock screen dims with the screen: at once when it goes off, animated when it comes on.
    	  activity.applyWindowDim(false);
      } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
    	  activity.dimmed = false;
    	  activity.applyWindowDim(true);
      }
      // Runs for every received action, whichever branch matched, so the date is refreshed on
      // battery and screen events too.
      activity.updateDate();
   }
}
