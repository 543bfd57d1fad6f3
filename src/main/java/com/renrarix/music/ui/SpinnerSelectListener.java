/*
 * Dialog button handler that puts the genre spinner on the track details screen back on the
 * activity's current genre index.
 */
package com.renrarix.music.ui;

import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.Spinner;

class SpinnerSelectListener implements android.content.DialogInterface.OnClickListener {

	final TrackDetailsActivity activity;
	final AdapterView view;

	SpinnerSelectListener(TrackDetailsActivity activity, AdapterView view) {
		super();
		this.activity = activity;
		this.view = view;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The stored view is cast to Spinner, so it must be the genre spinner that the details
		// adapter created.
		activity.selectSpinnerItem((Spinner) view, activity.genreIndex);
	}
}
