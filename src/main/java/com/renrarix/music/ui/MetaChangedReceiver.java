package com.renrarix.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrarix.music.App;
import com.renrarix.music.util.MediaTypes;

/**
 * Updates the playing-track highlight when playback metadata changes.
 */
class MetaChangedReceiver extends BroadcastReceiver {

	final SubsetOfTracksActivity activity;

	MetaChangedReceiver(SubsetOfTracksActivity activity) {
		super();
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		// Playlist views are skipped and keep their highlight.
		if (activity.subset.getType() != MediaTypes.MediaCategory.Playlist) {
			try {
				long currentId = App.getMusicService()
						.getPosition();
				activity.adapter.setPlayingId(currentId);
			} catch (Exception exception) {
			}
		}
	}
}
