/*
 * Reports whether the user's device setting uses a 24-hour clock, via Android's DateFormat.
 */
package com.renrarix.music.util;

import android.content.Context;
import android.text.format.DateFormat;

public class ClockFormat {

	public static boolean is24Hour(Context context) {
		return DateFormat.is24HourFormat(context);
	}

}
