/*
 * Shows the playback queue as a drag-sortable list where the user can reorder, remove, tap and
 * save tracks. The rows come from a PlaylistCursor built over the bound playback service, so the
 * list stays empty until onServiceConnected runs. A receiver registered between onStart and onStop
 * reacts to the service's metadata, play-state and queue broadcasts by rebuilding the cursor or
 * moving the highlight; each start rebuilds it too, for changes made on other screens. The
 * highlighted row always comes from App.getPlaybackQueue().getCurrentIndex(). If the
 * service is lost, the cursor is closed and the activity finishes.
 */
package com.renrarix.music.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.service.MediaPlaybackService;
import com.renrarix.music.service.MusicPlayerServiceStub;
import com.renrarix.music.ui.activity.ItemViewBinder;
import com.renrarix.music.util.ArtLoader;
import com.renrarix.music.util.LibraryStats;
import com.renrarix.music.util.MediaQueries;
import com.renrarix.music.util.PlaylistCursor;
import com.renrarix.music.util.PlaylistIds;
import com.renrarix.music.util.PopupMenuBuilder;
import com.renrarix.music.util.MediaTypes.MediaCategory;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class NowPlayingActivity extends android.support.v7.app.AppCompatActivity implements ServiceConnection,
		AdapterView.OnItemClickListener, ItemViewBinder, DragSortListView.DropListener, DragSortListView.RemoveListener {
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected. Every use outside those
	 * callbacks checks for null.
	 */
	private IMusicPlayerService playbackService;

	/**
	 * Final, so the receiver unregistered in onStop is the same instance registered in onStart.
	 */
	private final ActivityReceiver playbackReceiver = new ActivityReceiver(this);

	/**
	 * Rebuilt on connect, on start and on each play-state or queue broadcast. Drag and remove edit it
	 * in place.
	 */
	private PlaylistCursor playlistCursor;

	TrackCursorAdapter adapter;

	private DragSortListView listView;
	private DragSortController dragController;

	/**
	 * Row of the most recent bindView call, overwritten on every call.
	 */
	protected int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_current_playlist);

		// The service is started explicitly when it is not already running, so its life does not
		// depend only on the binding made below.
		if (!ArtLoader.isServiceRunning(this))
			startService(new Intent(App.getContext(), MediaPlaybackService.class));

		// Takes the same numeric arguments as MainActivity's track adapter, with a now-playing row
		// layout.
		adapter = new TrackCursorAdapter(this, R.layout.list_item_track_now_playing, 3, 1, 4);

		adapter.setListener(this);

		listView = (DragSortListView) findViewById(R.id.now_playing_list);
		dragController = new DragSortController(listView);
		dragController.setDragHandleId(R.id.drag_handle);
		dragController.setRemoveEnabled(true);
		dragController.setSortEnabled(true);
		dragController.setDragInitMode(DragSortController.ON_DRAG);
		dragController.setRemoveMode(DragSortController.FLING_REMOVE);
		listView.setAdapter(adapter);
		listView.setFloatViewManager(dragController);
		listView.setOnTouchListener(dragController);
		listView.setDropListener(this);
		listView.setRemoveListener(this);
		listView.setOnItemClickListener(this);

		// The binding completes asynchronously in onServiceConnected. BIND_AUTO_CREATE creates the
		// service if it is not running.
		bindService(new Intent(App.getContext(), MediaPlaybackService.class), this, Context.BIND_AUTO_CREATE);

		listView.setOnItemLongClickListener(new PlaylistLongClickListener(this));

		getSupportActionBar().setLogo(R.drawable.ic_logo);
	}

	@Override
	public void onStart() {
		super.onStart();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renrarix.musicmobi.pixi.musicplayer.metachanged");
		filter.addAction("com.renrarix.musicmobi.pixi.musicplayer.playstatechanged");
		filter.addAction("com.renrarix.musicmobi.pixi.musicplayer.queuechanged");

		registerReceiver(playbackReceiver, new IntentFilter(filter));

		// Runs only when already connected, for example when the activity restarts. On first start
		// the binding is not ready yet, and onServiceConnected does the same positioning. Any
		// exception is ignored.
		if (listView != null && playbackService != null) {
			try {
				listView.setSelection(App.getPlaybackQueue().getCurrentIndex());
			} catch (Exception e) {
			}
		}
		// Broadcasts were not received while stopped: the queue is read again as on a queue change.
		handleServiceBroadcast(new Intent("com.renrarix.musicmobi.pixi.musicplayer.queuechanged"));
		
		LibraryStats.logEvent("CURRENT_PLAYLIST");
	}

	@Override
	public void onStop() {
		unregisterReceiver(playbackReceiver);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The binding made in onCreate is released whether or not it is connected.
		unbindService(this);

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.now_playing, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			android.support.v4.app.NavUtils.navigateUpFromSameTask(this);
			break;
		case R.id.menu_save:
			// Save a copy of the current playlist to one of the user's own
			// playlists.
			long[] tracks = MediaQueries.readTrackIds(playlistCursor);
			PlaylistIds.saveAsPlaylist(this, getSupportFragmentManager(), tracks);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		playbackService = MusicPlayerServiceStub.asInterface(service);

		// Each connection builds a new cursor over the service, which replaces whatever the
		// adapter held.
		playlistCursor = new PlaylistCursor(this, playbackService);
		adapter.changeCursor(playlistCursor);
		if (listView != null && playbackService != null) {
			try {
				listView.setSelection(App.getPlaybackQueue().getCurrentIndex());
			} catch (Exception e) {
			}
		}
		refreshPlaylist();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		playbackService = null;
		// The cursor is closed and then detached. Without the service the screen has no data, so
		// the activity finishes unless it is already finishing.
		Cursor cursor = adapter.getCursor();
		if (cursor != null)
			cursor.close();
		adapter.changeCursor(null);
		if (!isFinishing())
			finish();
	}

	@Override
	public void bindImage(ImageView art, int position, long id) {
		if (playlistCursor != null) {
			// Column 7 is the same column bindView reads as albumId, so the row's art is loaded by
			// album id.
			playlistCursor.moveToPosition(position);

			ArtLoader.loadAlbumArt(art, playlistCursor.getLong(7));
		}
	}

	@Override
	public void bindView(View view, String data, int position, long id) {
		// Columns read for the popup: 1 title, 3 song id, 4 artist, 5 artist id, 6 album, 7 album
		// id, 8 path. The song id serves as both track id and item id.
		this.position = position;

		playlistCursor.moveToPosition(this.position);
		long songId = playlistCursor.getLong(3);
		long artistId = playlistCursor.getLong(5);
		long albumId = playlistCursor.getLong(7);
		String path = playlistCursor.getString(8);

		String song = playlistCursor.getString(1);
		String artist = playlistCursor.getString(4);
		String album = playlistCursor.getString(6);

		new PopupMenuBuilder(this, view, R.menu.popup_now_playing).setTrackTitle(song).setFilePath(path).setTrackId(songId)
				.setAlbumName(album).setAlbumId(albumId).setArtistName(artist).setArtistId(artistId).setSourceId(songId)
				.setType(MediaCategory.SingleTrack).setFragmentManager(getSupportFragmentManager())
				.setSecondaryName(artist).build().show();
	}

	@Override
	public void drop(int from, int to) {
		// A drop on the same row changes nothing, so only real moves reach moveItem. For example,
		// dragging row 2 to row 5 calls moveItem(2, 5).
		if (from != to) {
			playlistCursor.moveItem(from, to);
			refreshPlaylist();
		}
	}

	@Override
	public void remove(int which) {
		// With a single row the cursor is left as it is and only the highlight is refreshed, so a
		// remove gesture never empties the queue from this list.
		if (playlistCursor.getCount() == 1) {
			refreshPlaylist();
		} else {
			playlistCursor.removeItem(which);
			refreshPlaylist();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (playbackService != null) {
			try {
				// A RemoteException from the service call is ignored, and the highlight is then
				// not refreshed.
				playbackService.setQueuePosition(position);
				refreshPlaylist();
			} catch (RemoteException ignore) {
			}
		}
	}

	public void refreshPlaylist() {
		// Only the highlighted position is updated. The cursor is not rebuilt here.
		adapter.setPlayingPosition(App.getPlaybackQueue().getCurrentIndex());
	}

	public void handleServiceBroadcast(Intent intent) {
		String action = intent.getAction();

		// A metadata change only moves the highlight. A play-state or queue change also rebuilds the
		// cursor while the service is connected, so the list reflects the queue's current contents.
		if ("com.renrarix.musicmobi.pixi.musicplayer.metachanged".equals(action)) {
			adapter.setPlayingPosition(App.getPlaybackQueue().getCurrentIndex());
		} else if ("com.renrarix.musicmobi.pixi.musicplayer.playstatechanged".equals(action)
				|| "com.renrarix.musicmobi.pixi.musicplayer.queuechanged".equals(action)) {
			if (playbackService != null) {
				playlistCursor = new PlaylistCursor(this, playbackService);
				adapter.changeCursor(playlistCursor);
			}
			adapter.setPlayingPosition(App.getPlaybackQueue().getCurrentIndex());
		}
	}
}
