/*
 * Fluent builder that collects the ids, names and helpers a track popup menu needs and copies them
 * into a new TrackPopupMenu. Each setter stores one value and returns the builder, so calls can be
 * chained. Ids that are never set stay 0, and references stay null. build() inflates the given
 * menu resource, hides the ringtone item when ArtLoader.canSetRingtone says no, and then copies
 * the stored values.
 */
package com.renrarix.music.util;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import com.renrarix.music.R;
import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.util.MediaTypes.MediaCategory;

public final class PopupMenuBuilder {
	private final int menuResId;
	private final View anchor;
	private final Context context;

	/**
	 * Passed on together with sourceId to choose the tracks the menu acts on.
	 */
	private MediaCategory type;
	private long sourceId;
	private long trackId, albumId, artistId, playlistId;
	private String trackTitle, secondaryName, artistName, albumName, filePath;
    private android.support.v4.app.FragmentManager fragmentManager;
    private IMusicPlayerService playbackService;


	/**
	 * menuResId is inflated only in build(), so each build gets a fresh menu.
	 */
	public PopupMenuBuilder(Context context, View anchor, int menuResId) {
		this.context = context;
		this.anchor = anchor;
		this.menuResId = menuResId;
	}

	public PopupMenuBuilder setType(MediaCategory type) {
		this.type = type;
		return this;
	}

	public PopupMenuBuilder setSourceId(long sourceId) {
		this.sourceId = sourceId;
		return this;
	}

	public PopupMenuBuilder setTrackId(long trackId) {
		this.trackId = trackId;
		return this;
	}

	public PopupMenuBuilder setAlbumId(long albumId) {
		this.albumId = albumId;
		return this;
	}

	public PopupMenuBuilder setArtistId(long artistId) {
		this.artistId = artistId;
		return this;
	}

	public PopupMenuBuilder setPlaylistId(long playlistId) {
		this.playlistId = playlistId;
		return this;
	}

	public PopupMenuBuilder setTrackTitle(String trackTitle) {
		this.trackTitle = trackTitle;
		return this;
	}

	public PopupMenuBuilder setSecondaryName(String secondaryName) {
		this.secondaryName = secondaryName;
		return this;
	}

	public PopupMenuBuilder setArtistName(String artistName) {
		this.artistName = artistName;
		return this;
	}

	public PopupMenuBuilder setAlbumName(String albumName) {
		this.albumName = albumName;
		return this;
	}

    public PopupMenuBuilder setPlaybackService(IMusicPlayerService service) {
        this.playbackService = service;
        return this;
    }

    public PopupMenuBuilder setFragmentManager(android.support.v4.app.FragmentManager fm) {
        this.fragmentManager = fm;
        return this;
    }

	public PopupMenuBuilder setFilePath(String filePath) {
		this.filePath = filePath;
		return this;
	}

	/**
	 * Can be called more than once; each call creates a separate menu with the current values.
	 */
	public TrackPopupMenu build() {
		TrackPopupMenu popupMenu = new TrackPopupMenu(context, anchor);
		popupMenu.getMenuInflater().inflate(menuResId, popupMenu.getMenu());
		// The item may be absent from the resource, so it is hidden only if found.
		if(!ArtLoader.canSetRingtone(context)){
			MenuItem item = popupMenu.getMenu().findItem(R.id.set_as_ringtone);
			if(item != null) item.setVisible(false);
		}

		// The menu's fields are package-private, which lets the builder set them directly after
		// construction.
		popupMenu.sourceId = sourceId;
		popupMenu.type = type;
		popupMenu.trackId = trackId;
		popupMenu.albumId = albumId;
		popupMenu.artistId = artistId;
		popupMenu.playlistId = playlistId;
		popupMenu.trackTitle = trackTitle;
		popupMenu.secondaryName = secondaryName;
		popupMenu.artistName = artistName;
		popupMenu.albumName = albumName;
		popupMenu.filePath = filePath;
        popupMenu.playbackService = playbackService;
        popupMenu.fragmentManager = fragmentManager;

		return popupMenu;
	}
}
