package com.renrarix.music.ui.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Receives minute ticks and time or time zone changes for the clock.
 */
class DigitalClock$1 extends BroadcastReceiver {
	final DigitalClock clock;
	DigitalClock$1(DigitalClock clock) {this.clock = clock;}


	@Override
	public void onReceive(Context context, Intent intent) {
		// A new Calendar picks up the new default zone; the old one keeps the zone it was created
		// with.
		if (clock.mLive && intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
			clock.mCalendar = Calendar.getInstance();
		}
		clock.mHandler.post(new DigitalClock$1$1(this));
	}
}
