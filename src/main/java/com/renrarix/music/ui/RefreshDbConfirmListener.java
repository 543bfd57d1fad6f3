/*
 * Positive-button handler of the refresh confirmation dialog. It reaches the settings activity
 * through the click listener that created it and starts the database refresh there.
 */
package com.renrarix.music.ui;

import android.content.DialogInterface;

import com.renrarix.music.util.ArtLoader;

class RefreshDbConfirmListener implements android.content.DialogInterface.OnClickListener {

	final RefreshDbClickListener parent;

	RefreshDbConfirmListener(RefreshDbClickListener parent) {
		super();
		this.parent = parent;
	}

	public void onClick(DialogInterface dialog, int id) {
		ArtLoader.refreshDatabase(parent.activity);
	}
}
