/*
 * Renders the search fragment's results list. Items are read from the fragment's results through a
 * weak reference, so the list drops to zero rows once the fragment is gone. Each row is inflated
 * fresh according to its item type: types 0, 1 and 2 share one layout showing album, artist or
 * title text, and type 3 is a section heading. Only type 2 rows show an overflow button, which
 * leads to the fragment's long-click menu.
 */
package com.renrarix.music.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.util.ArtLoader;
import com.renrarix.music.util.FormatUtils;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

class SearchResultsAdapter extends BaseAdapter {

	final WeakReference fragmentRef;

	@Override
	public Object getItem(int position) {
		return this.getEntry(position);
	}

	public SearchResultsAdapter(SearchFragment fragment) {
		this.fragmentRef = new WeakReference(fragment);
	}

	@Override
	public int getCount() {
		SearchFragment fragment = (SearchFragment) this.fragmentRef.get();
		// A collected fragment reports zero rows, so getView is not asked for entries that would
		// be null.
		return fragment != null ? fragment.results.size() : 0;
	}

	public SearchResultItem getEntry(int index) {
		SearchFragment fragment = (SearchFragment) this.fragmentRef.get();
		return fragment != null ? (SearchResultItem) fragment.results
				.get(index) : null;
	}

	@Override
	public long getItemId(int index) {
		// Ids are row positions, not media ids.
		return index;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		String text;
		ImageView coverView;
		SearchResultItem item = this.getEntry(position);
		text = null;
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cases fall through. Type 2 sets the title, type 0 starts at the album and type 1 at
		// the artist, and each later case fills the text only if it is still null. A type 0 item
		// therefore shows its album and skips the artist assignment.
		switch (item.type) {
		// Unknown types return the passed-in view unchanged.
		default: {
			break;
		}
		case 2:
			text = item.title;
		case 0:
			if (text == null) {
				text = item.album;
			}
		case 1:
			if (text == null) {
				text = item.artist;
			}
			view = inflater.inflate(R.layout.list_item_search, parent, false);
			TextView textView = (TextView) view
					.findViewById(R.id.track_pager_title_text);
			coverView = (ImageView) view.findViewById(R.id.image);
			textView.setText(text);
			// Artist rows (type 1) hide the image. Other rows load cover art only when ArtLoader
			// reports that it exists, otherwise the image stays as inflated.
			if (item.type != 1) {
				String coverPath = ArtLoader.getAlbumArtUri(item.albumId);
				if (ArtLoader.hasArt(App.getInstance(), coverPath)) {
					Picasso.with(parent.getContext()).load(coverPath).fit()
							.placeholder(R.drawable.cd_music)
							.error(R.drawable.cd_music).into(coverView);
				}
			} else {
				coverView.setVisibility(View.GONE);
			}
			View overflow = view.findViewById(R.id.button_overflow);
			// Made non-focusable so the row itself still receives list item clicks.
			overflow.setFocusable(false);
			// The listener is attached to every text row, but stays reachable only on visible type
			// 2 overflows.
			overflow.setOnClickListener(new SearchItemOverflowListener(this,
					position));
			if (item.type != 2) {
				overflow.setVisibility(View.GONE);
			} else {
				overflow.setVisibility(View.VISIBLE);
			}
			break;
		// Type 3 rows are headings that use a separate layout and the app typeface.
		case 3:
			view = inflater.inflate(R.layout.list_item_search_title, parent,
					false);
			TextView label = (TextView) view
					.findViewById(R.id.track_pager_title_text);
			label.setText(item.title);
			FormatUtils.applyTypeface(App.getInstance(), label);
			break;
		}
		return view;
	}
}
