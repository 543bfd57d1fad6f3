/*
 * Artist grid tab. The host activity supplies the cursor adapter, and this fragment is its
 * listener for images, clicks and popup menus. Tapping an artist opens the album subset screen for
 * that artist, and the overflow shows an artist popup. The adapter and grid references live
 * between onActivityCreated and onDestroyView.
 */
package com.renrarix.music.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.ui.activity.AdapterFactory;
import com.renrarix.music.ui.activity.PlayerPanelHost;
import com.renrarix.music.util.LibraryStats;
import com.renrarix.music.util.MediaPacket;
import com.renrarix.music.util.MediaTypes;
import com.renrarix.music.util.PopupMenuBuilder;

import java.io.File;

public class ArtistsFragment extends AbstractListFragment {

	public static ArtistsFragment newInstance() {
		return new ArtistsFragment();
	}

	public ArtistsFragment() {
		super(R.layout.fragment_grid_genres_and_playlists, R.id.grid, R.menu.popup_artist);
	}

	@Override
	public void onStart() {
		super.onStart();
		LibraryStats.logEvent("ARTIST");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must implement AdapterFactory and return a TrackCursorAdapter for the Artist
		// category; otherwise these casts throw.
		adapter = (TrackCursorAdapter) ((AdapterFactory) getActivity())
				.createAdapter(MediaTypes.MediaCategory.Artist);
		adapter.setListener(this);
		((GridView) listView).setAdapter(adapter);
	}

	@Override
	public void onDestroyView() {
		// Detach the listener first so the adapter no longer calls into this fragment after its
		// view is destroyed.
		adapter.setListener(null);
		adapter = null;
		listView = null;
		super.onDestroyView();
	}

	@Override
	public void bindImage(ImageView imageView, int position, long id) {
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);
		// Column 16 holds a local image path. If it is null, the default drawable is set at once
		// without a load. Otherwise the file is loaded with that same drawable as placeholder and
		// error fallback.
		String artPath = cursor.getString(16);
		if (artPath == null) {
			imageView.setImageResource(R.drawable.ic_default_genre);
		} else {
			App.getImageLoader().load(new File(artPath))
					.placeholder(R.drawable.ic_default_genre)
					.error(R.drawable.ic_default_genre).into(imageView);
			return;
		}
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position,
			long id) {
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);
		// Unlike albums and folders, an artist opens the album subset screen. Its packet carries
		// only the id from column 5 and the name from column 4.
		long artistId = cursor.getLong(5);
		String artistName = cursor.getString(4);
		Intent intent = new Intent(getActivity(), SubsetOfAlbumsActivity.class);
		intent.putExtra("packet", new MediaPacket(artistId,
				MediaTypes.MediaCategory.Artist, artistName));
		startActivity(intent);
		LibraryStats.logTimedEvent("ITEM_CLICK", "CLICK", "ARTIST_ITEM", 0L);
	}

	@Override
	public void bindView(View anchorView, String artistName, int position, long id) {
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);
		long artistId = cursor.getLong(5);
		IMusicPlayerService service = ((PlayerPanelHost) getActivity())
				.getPlayerService();
		// The artist popup carries only the name, the artist id as source id, and the Artist type.
		new PopupMenuBuilder(getActivity(), anchorView, R.menu.popup_artist)
				.setTrackTitle(artistName).setSourceId(artistId)
				.setType(MediaTypes.MediaCategory.Artist)
				.setFragmentManager(getChildFragmentManager())
				.setPlaybackService(service).build().show();
	}

}
