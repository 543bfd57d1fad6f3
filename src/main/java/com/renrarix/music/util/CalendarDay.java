/*
 * Wraps one int day value behind a getter; a static table lists Calendar weekday constants from
 * Monday to Sunday.
 */
package com.renrarix.music.util;

import java.util.Calendar;

final class CalendarDay {
	private static int[] calendarDays = {
			Calendar.MONDAY, Calendar.TUESDAY,
			Calendar.WEDNESDAY, Calendar.THURSDAY,
			Calendar.FRIDAY, Calendar.SATURDAY,
			Calendar.SUNDAY
	};

	private int day;

	CalendarDay(int day) {
		this.day = day;
	}

	public int getDay() {
		return day;
	}
}
