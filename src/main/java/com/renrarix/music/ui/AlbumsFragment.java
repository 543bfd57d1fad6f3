/*
 * Album grid tab. The host activity supplies the cursor adapter, and this fragment acts as its
 * listener for images, clicks and per-item popup menus. Tapping an album opens the track subset
 * screen for it, while the overflow builds a popup bound to the album and its artist. The adapter
 * and grid exist only between onActivityCreated and onDestroyView.
 */
package com.renrarix.music.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.renrarix.music.R;
import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.ui.activity.AdapterFactory;
import com.renrarix.music.ui.activity.PlayerPanelHost;
import com.renrarix.music.util.ArtLoader;
import com.renrarix.music.util.LibraryStats;
import com.renrarix.music.util.MediaPacket;
import com.renrarix.music.util.MediaQueries;
import com.renrarix.music.util.MediaTypes;
import com.renrarix.music.util.PopupMenuBuilder;

public class AlbumsFragment extends AbstractListFragment {

	public static AlbumsFragment newInstance() {
		return new AlbumsFragment();
	}

	public AlbumsFragment() {
		super(R.layout.fragment_albums, R.id.grid, R.menu.popup_album);
	}

	@Override
	public void onStart() {
		super.onStart();
		LibraryStats.logEvent("ALBUM");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity must implement AdapterFactory, or this cast throws ClassCastException.
		adapter = (TrackCursorAdapter) ((AdapterFactory) getActivity())
				.createAdapter(MediaTypes.MediaCategory.Album);
		adapter.setListener(this);
		((GridView) listView).setAdapter(adapter);
	}

	@Override
	public void onDestroyView() {
		// The listener is cleared before the adapter reference is dropped, so the adapter stops
		// calling back into a fragment whose view is gone.
		adapter.setListener(null);
		adapter = null;
		listView = null;
		super.onDestroyView();
	}

	@Override
	public void bindImage(ImageView imageView, int position, long id) {
		ArtLoader.loadAlbumArt(imageView, id);
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position,
			long id) {
		Cursor cursor = adapter.getCursor();
		// The adapter's cursor is moved to the tapped row, then read by fixed column: 7 as album
		// id, 6 as album name and 4 as artist name.
		cursor.moveToPosition(position);
		long albumId = cursor.getLong(7);
		String name = cursor.getString(6);
		String artistName = cursor.getString(4);
		Intent intent = new Intent(getActivity(), SubsetOfTracksActivity.class);
		intent.putExtra("packet", new MediaPacket(albumId,
				MediaTypes.MediaCategory.Album, name, artistName));
		startActivity(intent);
		LibraryStats.logTimedEvent("ITEM_CLICK", "CLICK", "ALBUM_ITEM", 0L);
	}

	@Override
	public void bindView(View anchorView, String albumName, int position,
			long id) {
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);
		long albumId = cursor.getLong(7);
		// The host must also implement PlayerPanelHost. The service it returns is handed to the
		// popup for its playback actions.
		IMusicPlayerService service = ((PlayerPanelHost) getActivity())
				.getPlayerService();
		String artistName = cursor.getString(4);
		long artistId = cursor.getLong(5);
		MediaQueries.getTrackIds(albumId, MediaTypes.MediaCategory.Album);
		// The album id is passed both as album id and as source id, with the type set to Album.
		new PopupMenuBuilder(getActivity(), anchorView, R.menu.popup_album)
				.setTrackTitle(albumName).setAlbumId(albumId).setArtistName(artistName)
				.setArtistId(artistId).setSourceId(albumId)
				.setType(MediaTypes.MediaCategory.Album)
				.setFragmentManager(getChildFragmentManager())
				.setPlaybackService(service).build().show();
	}
}
