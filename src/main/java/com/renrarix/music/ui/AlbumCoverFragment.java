/*
 * Shows the album cover for one position of the playback queue. The position comes from the
 * "object" argument, and the image is reloaded on resume and whenever a metadata-changed broadcast
 * arrives. The receiver is registered when the view is created and unregistered when it is
 * destroyed, so those two callbacks must stay paired.
 */
package com.renrarix.music.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.ui.activity.Refreshable;
import com.renrarix.music.util.ArtLoader;
import com.renrarix.music.util.PlaybackQueue;

public class AlbumCoverFragment extends Fragment implements Refreshable {

	private static final String TAG = AlbumCoverFragment.class
			.getSimpleName();
	private ImageView coverView;
	private AlbumCoverReceiver metaReceiver;

	public AlbumCoverFragment() {
	}

	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.metaReceiver = new AlbumCoverReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renrarix.musicmobi.pixi.musicplayer.metachanged");

		this.getActivity().registerReceiver(this.metaReceiver,
				new IntentFilter(filter));

		View view = inflater.inflate(R.layout.pager_item_album_cover,
				container, false);
		this.coverView = (ImageView) view.findViewById(R.id.image);

		return view;
	}

	public void onDestroyView() {
		// Must mirror the registration in onCreateView; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(metaReceiver);
		metaReceiver = null;
		super.onDestroyView();
	}

	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void refresh() {
		// The receiver or onResume can call this before onCreateView has set the cover view, so
		// nothing happens until then.
		if (coverView != null) {
			// Arguments must be present; a missing "object" key yields position 0.
			int pos = getArguments().getInt("object");
			String artPath = ArtLoader.getAlbumArtUri(PlaybackQueue.INSTANCE.getItemAlbumId(pos));
			// The unknown-art drawable serves both as placeholder and as error image.
			App.getImageLoader().load(artPath)
			.placeholder(R.drawable.ic_albumart_for_pager_unknown)
			.error(R.drawable.ic_albumart_for_pager_unknown)
			.into(coverView);
			return;
		}
	}

}
