/*
 * Track list adapter for the subset screen. It runs the base row binding first and then shows the
 * drag handle only when the subset is a playlist.
 */
package com.renrarix.music.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.renrarix.music.R;
import com.renrarix.music.util.MediaTypes;

class TrackSubsetCursorAdapter extends TrackCursorAdapter {

	final SubsetOfTracksActivity activity;

	public TrackSubsetCursorAdapter(SubsetOfTracksActivity activity,
			Context context, int idColumn, int titleColumn, int subtitleColumn) {
		super(context, R.layout.list_item_track_subset, idColumn, titleColumn, subtitleColumn);
		this.activity = activity;
	}

	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		View handle = view.findViewById(R.id.drag_handle);
		// The handle is only made visible here. For other subset types, the row keeps whatever
		// visibility it already had, starting from the layout default.
		if (activity.subset.getType() == MediaTypes.MediaCategory.Playlist) {
			handle.setVisibility(View.VISIBLE);
		}
	}
}
