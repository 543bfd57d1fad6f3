package com.renrarix.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrarix.music.App;
import com.renrarix.music.util.MediaTypes;

/**
 * Updates the playing-track highlight when playback metadata changes, in a subset of tracks or in
 * the library's track list.
 */
class MetaChangedReceiver extends BroadcastReceiver {

	final SubsetOfTracksActivity activity;
	final TracksFragment fragment;

	MetaChangedReceiver(SubsetOfTracksActivity activity) {
		super();
		this.activity = activity;
		this.fragment = null;
	}

	MetaChangedReceiver(TracksFragment fragment) {
		super();
		this.activity = null;
		this.fragment = fragment;
	}

	public void onReceive(Context context, Intent intent) {
		// The track list refreshes its own marker.
		if (fragment != null) {
			fragment.refresh();
			return;
		}
		// Playlist views are skipped and keep their highlight.
		if (activity.subset.getType() != MediaTypes.MediaCategory.Playlist) {
			try {
				long currentId = App.getPlaybackQueue()
						.getCurrentMediaStoreId();
				activity.adapter.setPlayingId(currentId);
			} catch (Exception exception) {
			}
		}
	}
}
