/*
 * Dialog handler that puts a string captured at construction into the given text view when its
 * button is clicked.
 */
package com.renrarix.music.ui;

import android.content.DialogInterface;
import android.widget.TextView;

class TrackDetailsTextSetListener implements android.content.DialogInterface.OnClickListener {

	final TrackDetailsActivity activity;
	final TextView view;
	final String text;

	TrackDetailsTextSetListener(TrackDetailsActivity activity,
			TextView view, String text) {
		super();
		this.activity = activity;
		this.view = view;
		this.text = text;
	}

	public void onClick(DialogInterface dialog, int id) {
		view.setText(text);
	}
}
