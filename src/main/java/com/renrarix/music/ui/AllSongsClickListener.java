/*
 * Click handler on the albums subset screen that opens the track subset screen for the same
 * packet. It first relabels the packet's subtitle with the all-songs string, changing the shared
 * packet object in place before it goes into the intent.
 */
package com.renrarix.music.ui;

import android.content.Intent;
import android.view.View;

import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.util.LibraryStats;

class AllSongsClickListener implements android.view.View.OnClickListener {

	final SubsetOfAlbumsActivity activity;

	AllSongsClickListener(SubsetOfAlbumsActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(View view) {
		Intent intent = new Intent(activity, SubsetOfTracksActivity.class);
		String title = App.getContext().getString(R.string.all_my_songs);
		activity.subset.setSubtitle(title);
		intent.putExtra("packet", activity.subset);
		activity.startActivity(intent);
		LibraryStats.logTimedEvent("ITEM_CLICK", "CLICK", "ALL_SUB_ALBUM_ITEM",
				0L);
	}
}
