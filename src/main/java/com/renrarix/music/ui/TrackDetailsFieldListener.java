package com.renrarix.music.ui;

import android.content.DialogInterface;

/**
 * Dialog handler that writes the given value to the tag with the given id.
 */
class TrackDetailsFieldListener implements android.content.DialogInterface.OnClickListener {

	final TrackDetailsActivity activity;
	final int tagId;
	final String newValue;

	TrackDetailsFieldListener(TrackDetailsActivity activity, int tagId,
			String newValue) {
		super();
		this.activity = activity;
		this.tagId = tagId;
		this.newValue = newValue;
	}

	public void onClick(DialogInterface dialog, int id) {
		activity.updateTag(tagId, newValue);
	}
}
