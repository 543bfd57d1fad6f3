package com.renrarix.music.ui.widgets;

import android.database.ContentObserver;
import android.os.Handler;

class DigitalClock$FormatChangeObserver extends ContentObserver {
	final DigitalClock  clock;

	public DigitalClock$FormatChangeObserver(DigitalClock clock) {
		super(new Handler());
		this.clock = clock;
	}

	@Override
	public void onChange(boolean selfChange) {
		// Format first, so the following updateTime already uses the new pattern.
		clock.updateFormat();
		clock.updateTime();
	}
}
