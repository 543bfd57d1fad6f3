/*
 * Text helpers that format second counts into duration strings from string resources, join long
 * arrays with commas, and upper-case or bold TextViews. formatDuration reuses one static builder,
 * one Formatter and one argument array across calls.
 */
package com.renrarix.music.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import com.renrarix.music.R;

import java.util.Formatter;
import java.util.Locale;

public class FormatUtils {
	private static StringBuilder sharedBuilder = new StringBuilder();
	private static Formatter formatter = new Formatter(sharedBuilder, Locale.getDefault());
	private static final Object[] formatArgs = new Object[5];

	/**
	 * Fills all five arguments so the resource format can use any of them, and the hours form
	 * applies from 3600 s up. Example for 3725 s: hours 1, total minutes 62, minute of hour 2,
	 * total seconds 3725, second of minute 5.
	 */
	public static String formatDuration(Context context, long seconds) {
		long hours = seconds / 3600;
		long min = seconds / 60;

		int stringID = R.string.durationformatlong;
		if (seconds < 3600) {
			stringID = R.string.durationformatshort;
		}

		String durationFormat = context.getString(stringID);
		// Clears the shared builder so the Formatter's output holds only this call's text.
		sharedBuilder.setLength(0);
		formatArgs[0] = hours;
		formatArgs[1] = min;
		formatArgs[2] = seconds / 60 % 60;
		formatArgs[3] = seconds;
		formatArgs[4] = seconds % 60;
		return formatter.format(durationFormat, formatArgs).toString();
	}

	/**
	 * Example: {1, 2, 3} gives "1, 2, 3", while null or empty gives an empty string.
	 */
	public static String joinLongs(long[] array) {
		String formattedList = "";

		if (array == null || array.length == 0) {
			return formattedList;
		}

		formattedList = Long.toString(array[0]);
		for (int i = 1; i < array.length; i++) {
			formattedList += ", " + Long.toString(array[i]);
		}

		return formattedList;
	}

	public static void applyAllCaps(Context context, TextView textView) {
		// Older platforms lack setAllCaps, so there the text itself is replaced by its uppercase
		// form in the configured locale, and text set later is not upper-cased.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			textView.setAllCaps(true);
		} else {
			String input = textView.getText().toString();
			input = input.toUpperCase(context.getResources().getConfiguration().locale);
			textView.setText(input);
		}
	}

	/**
	 * Section headers stand out in bold.
	 */
	public static void applyTypeface(Context context, TextView textView) {
		textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
	}
}
