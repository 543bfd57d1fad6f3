/*
 * Dialog handler that commits a chosen genre. It records the choice's position as the activity's
 * genre index and writes the genre value into tag 4, the row the details adapter shows as the
 * spinner.
 */
package com.renrarix.music.ui;

import android.content.DialogInterface;

class TrackDetailsChoiceListener implements android.content.DialogInterface.OnClickListener {

	final TrackDetailsActivity activity;
	final int position;
	final String genreValue;

	TrackDetailsChoiceListener(TrackDetailsActivity activity, int position,
			String genreValue) {
		super();
		this.activity = activity;
		this.position = position;
		this.genreValue = genreValue;
	}

	public void onClick(DialogInterface dialog, int id) {
		activity.genreIndex = position;
		activity.updateTag(4, genreValue);
	}
}
