package com.renrarix.music.util;

import android.content.Context;
import android.view.View;

import java.util.Calendar;

/**
 * Schedules the alarm at the time picked on the two wheels, then closes the dialog.
 */
class TimeSetListener implements View.OnClickListener {
	final AlarmTimePicker owner;

	TimeSetListener(AlarmTimePicker dialog) {
		owner = dialog;
	}

	@Override
	public void onClick(View v) {
		Calendar now = Calendar.getInstance();
		Calendar chosen = Calendar.getInstance();
		// Wheel positions are used directly as the hour (0-23) and minute values.
		chosen.set(Calendar.HOUR_OF_DAY, this.owner.hourWheel.getValue());
		chosen.set(Calendar.MINUTE, this.owner.minuteWheel.getValue());
		chosen.set(Calendar.SECOND, 0);

		// A time already past today moves to tomorrow, into the next month at month end.
		if (chosen.before(now)) {
			chosen.add(Calendar.DATE, 1);
		}
		Context context = v.getContext();
		AlarmTimePicker.scheduleAlarm(context, chosen);
		owner.dismiss();
	}
}
