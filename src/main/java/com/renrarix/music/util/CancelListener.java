/*
 * Click handler for an AlarmTimePicker that cancels the alarm using the clicked view's context,
 * then dismisses the owning dialog.
 */
package com.renrarix.music.util;

import android.content.Context;
import android.view.View;

class CancelListener implements View.OnClickListener {
	final AlarmTimePicker owner;

	CancelListener(AlarmTimePicker dialog) {
		owner = dialog;
	}

	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		AlarmTimePicker.cancelAlarm(context);
		owner.dismiss();
	}
}
