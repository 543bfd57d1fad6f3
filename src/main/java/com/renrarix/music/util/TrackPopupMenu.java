package com.renrarix.music.util;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.renrarix.music.R;
import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.ui.SubsetOfAlbumsActivity;
import com.renrarix.music.ui.SubsetOfTracksActivity;
import com.renrarix.music.ui.TrackDetailsActivity;
import com.renrarix.music.util.MediaTypes.MediaCategory;
import com.renrarix.music.util.MediaTypes.ShuffleMode;

/**
 * Class dedicated to initializing popup menus for mediaObjects.
 * Use with <code>PopupMenuBuilder</code> to help with the configuration
 *
 */
public class TrackPopupMenu extends PopupMenu
		implements PopupMenu.OnMenuItemClickListener {

    /**
     * Used to start activities and for the helper calls; the other fields are filled in by
     * PopupMenuBuilder before the menu is shown.
     */
    private Context context;
	long sourceId;
	long trackId, albumId, artistId, playlistId;
	String trackTitle, secondaryName, artistName, albumName, filePath;
	MediaCategory type;
    android.support.v4.app.FragmentManager fragmentManager;
    IMusicPlayerService playbackService;

    public TrackPopupMenu(Context context, View anchor) {
		super(context, anchor);
        this.context = context;
		// The menu handles its own clicks, so callers only need to configure and show it.
		setOnMenuItemClickListener(this);
	}


	/**
	 * Each known item runs its action and then logs a click event under a fixed label. Unknown ids
	 * return false so other handlers can take them. The search item logs under the UI category;
	 * the rest use POPUP_MENU.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean consumed = true;
		switch (item.getItemId()) {
			case R.id.details_track:
				showDetails();
				LibraryStats.logTimedEvent("POPUP_MENU", "CLICK", "details", 0);
				break;
			case R.id.shuffle_album:
				shuffle();
				LibraryStats.logTimedEvent("POPUP_MENU", "CLICK", "shuffle", 0);
				break;
			case R.id.play_next:
				playNext();
				LibraryStats.logTimedEvent("POPUP_MENU", "CLICK", "play_next", 0);
				break;
			case R.id.add_to_playlist:
				addToPlaylist();
				LibraryStats.logTimedEvent("POPUP_MENU", "CLICK", "playlist", 0);
				break;
			case R.id.add_to_queue:
				addToQueue();
				LibraryStats.logTimedEvent("POPUP_MENU", "CLICK", "queue", 0);
				break;
			case R.id.go_to_artist:
				goToArtist();
				LibraryStats.logTimedEvent("POPUP_MENU", "CLICK", "go_to_artist", 0);
				break;
			case R.id.external_search:
				ArtLoader.externalSearch(context, trackTitle);
				LibraryStats.logTimedEvent("UI", "CLICK", "search", 0);
				break;
			case R.id.adv_sleep_timer:
				// Needs the fragment manager set through the builder.
				new AlarmTimePicker().show(fragmentManager, "sleep");
				LibraryStats.logTimedEvent("POPUP_MENU", "CLICK", "sleep_timer", 0);
				break;
			case R.id.delete_playlist:
				deletePlaylist();
				LibraryStats.logTimedEvent("POPUP_MENU", "CLICK", "delete_playlist", 0);
				break;
			case R.id.delete_track: {
				// The ids to delete are derived from sourceId and type, not from trackId.
				long[] list = MediaQueries.getTrackIds(sourceId, type);
				ArtLoader.deleteTrack(context, playbackService, trackTitle, list);
				LibraryStats.logTimedEvent("POPUP_MENU", "CLICK", "delete", 0);
				break;
			}
			case R.id.go_to_album:
				goToAlbum();
				LibraryStats.logTimedEvent("POPUP_MENU", "CLICK", "go_to_album", 0);
				break;
			case R.id.set_as_ringtone:
				// Ringtone and share act on trackId, while queue, shuffle, playlist and delete
				// actions use sourceId with type.
				ArtLoader.setAsRingtone(context, trackId);
				LibraryStats.logTimedEvent("POPUP_MENU", "CLICK", "ringtone", 0);
				break;
			case R.id.external_share:
				ArtLoader.shareTrack(context, trackTitle, trackId);
				LibraryStats.logTimedEvent("POPUP_MENU", "CLICK", "share", 0);
				break;
			default:
				consumed = false;
		}
		return consumed;
	}

	/**
	 * playAt gets sourceId, the type as an int, and -1. A RemoteException from the service is
	 * ignored, so the click then does nothing visible.
	 */
	private void shuffle() {
        try {
            // Shuffle is turned on before playing.
            ShuffleMode mode = ShuffleMode.fromValue(playbackService.getShuffleMode());
			// Toggled only from Off, so a shuffle that is already on is not turned off.
			if(mode == ShuffleMode.Off)playbackService.toggleShuffle();
            playbackService.playAt(
                    sourceId, MediaCategory.toInt(type), -1);
        } catch (RemoteException e) {

        }
    }

    private void playNext() {
        try {
            ShuffleMode mode = ShuffleMode.fromValue(playbackService.getShuffleMode());
            // Shuffle is turned off here, so the track queued next is the one played next.
            if(mode == ShuffleMode.On)playbackService.toggleShuffle();

            // Same call as addToQueue except for the last argument, which is -1 here and -2 there.
            playbackService.enqueueTrack(
                    sourceId, MediaCategory.toInt(type), -1);

        } catch (RemoteException e) {

        }
    }

    private void addToQueue() {
        try {

            playbackService.enqueueTrack(
                    sourceId, MediaCategory.toInt(type), -2);

        } catch (RemoteException e) {

        }
    }

    private void addToPlaylist() {
        // The ids from sourceId and type go to the add-to-playlist dialog, which is shown through
        // the builder's fragment manager.
        long[] list = MediaQueries.getTrackIds(sourceId, type);
        PlaylistIds.showAddToPlaylist(context, fragmentManager, list);
    }

	private void deletePlaylist() {
		// Uses trackTitle and trackId, not playlistId, for the playlist to delete.
		PlaylistIds.deletePlaylist(context, trackTitle, trackId);
	}

	private void goToArtist() {
		Intent intent = new Intent(context, SubsetOfAlbumsActivity.class);
		// The packet carries the artist's id and name, for SubsetOfAlbumsActivity to read under
		// the "packet" key.
		intent.putExtra("packet", new MediaPacket(artistId, MediaCategory.Artist, artistName));
		context.startActivity(intent);
	}

    private void goToAlbum() {
        Intent intent = new Intent(context, SubsetOfTracksActivity.class);
        // The album packet also carries the artist name.
        intent.putExtra("packet",
                new MediaPacket(albumId, MediaCategory.Album, albumName, artistName));
        context.startActivity(intent);
    }

	private void showDetails() {
		Intent intent = new Intent(context, TrackDetailsActivity.class);
		// Both the file path and the audio id are sent, under the keys "file" and "audio_id".
		intent.putExtra("file", filePath);
		intent.putExtra("audio_id", trackId);
		context.startActivity(intent);
	}
}
