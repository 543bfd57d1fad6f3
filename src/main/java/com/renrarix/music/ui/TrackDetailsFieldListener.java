package com.renrarix.music.ui;

import android.content.DialogInterface;

/**
 * Dialog handler that writes the given title to the tag at the given position.
 */
class TrackDetailsFieldListener implements android.content.DialogInterface.OnClickListener {

	final TrackDetailsActivity activity;
	final int position;
	final String title;

	TrackDetailsFieldListener(TrackDetailsActivity activity, int position,
			String title) {
		super();
		this.activity = activity;
		this.position = position;
		this.title = title;
	}

	public void onClick(DialogInterface dialog, int id) {
		activity.updateTag(position, title);
	}
}
