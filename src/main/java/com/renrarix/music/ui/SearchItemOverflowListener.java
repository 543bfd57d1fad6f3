/*
 * Overflow-button handler for one search row. It forwards the tap to the search fragment's
 * long-click handler with the row position, with no adapter view and id 0, and does nothing once
 * the fragment is collected.
 */
package com.renrarix.music.ui;

import android.view.View;

class SearchItemOverflowListener implements android.view.View.OnClickListener {

	final SearchResultsAdapter adapter;
	final int position;

	SearchItemOverflowListener(SearchResultsAdapter adapter, int position) {
		super();
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View view) {
		SearchFragment fragment = (SearchFragment) adapter.fragmentRef.get();
		if (fragment != null) {
			fragment.onItemLongClick(null, view, position, 0L);
		}
	}
}
