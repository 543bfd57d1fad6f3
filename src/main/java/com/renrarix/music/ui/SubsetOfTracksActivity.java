/*
 * Lists the tracks of one folder, genre, artist, album or playlist, identified by the media packet
 * in the intent. A header above the list shows the title, subtitle, track count and cover.
 * onCreate picks the adapter columns and, for playlists only, sets up drag-to-reorder and
 * fling-to-remove. onCreateLoader chooses a track or playlist-member query by packet type, and
 * onCursorLoaded installs the result, or closes the screen when it is empty. Tapping the cover or
 * a row queues the whole subset from a start position, long-press and overflow build popup menus
 * from the current row, and drops and removals write straight to the media store's playlist
 * members.
 */
package com.renrarix.music.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrarix.music.R;
import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.ui.activity.ItemViewBinder;
import com.renrarix.music.util.ArtworkLoader;
import com.renrarix.music.util.LibraryStats;
import com.renrarix.music.util.MediaPacket;
import com.renrarix.music.util.MediaQueries;
import com.renrarix.music.util.MediaTypes;
import com.renrarix.music.util.PlaybackQueue;
import com.renrarix.music.util.PopupMenuBuilder;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.Random;

public class SubsetOfTracksActivity extends BasePlayerActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks,
        View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ItemViewBinder,
        DragSortListView.DropListener,
        DragSortListView.RemoveListener {

  
    /**
     * Packet for the subset shown; its type selects the adapter columns, the query, the menus and
     * whether reordering and removal are turned on.
     */
    MediaPacket subset;
    /**
     * Adapter over the loaded cursor; bindView, remove and onHeaderOverflowClicked position this
     * cursor directly. List positions are one higher than its row indexes because of the header.
     */
    TrackCursorAdapter adapter;
    /**
     * Assigned only for playlists and stays null for every other type.
     */
    private DragSortListView dragListView;
    private DragSortController dragSortController;
    private ImageView coverImage;
    /**
     * Assigned in createHeaderView and filled with the track count in onCursorLoaded.
     */
    private TextView subsubtitleView;


   /**
    * Registered in onStart and unregistered in onStop, so it only receives broadcasts while the
    * activity is started.
    */
   private BroadcastReceiver metaChangedReceiver = new MetaChangedReceiver(this);
    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    protected void setUpLayout() {
        setContentView(R.layout.activity_subset_of_tracks);

    }


    @Override
    public void onCreate(android.os.Bundle icicle) {
        super.onCreate(icicle);

        // The intent extra read next overwrites this whenever an intent is present, so the saved
        // packet survives only if there is no intent.
        if (icicle != null) {
            subset = (MediaPacket) icicle.getSerializable("packet");
        }
        if (getIntent() != null) {
            subset = (MediaPacket) getIntent().getSerializableExtra("packet");
        }

        getSupportActionBar().setTitle(subset.getTitle());

        // Playlist-member cursors and track cursors lay out their columns differently, so the
        // adapter is given indexes 0, 1, 2 for playlists and 3, 1, 4 otherwise.
        if (subset.getType() == MediaTypes.MediaCategory.Playlist) {
            adapter = new TrackSubsetCursorAdapter(this, this, 0, 1, 2);
        } else {
            adapter = new TrackSubsetCursorAdapter(this, this,
                    3, 1, 4);
        }

        adapter.setListener(this);
        
       
        // onCreateLoader ignores both the loader id and the bundle; the query depends only on
        // subset.
        getSupportLoaderManager().initLoader(0, new Bundle(), this);

        ListView lv = (ListView) findViewById(android.R.id.list);
        // The header is added before setAdapter and is not selectable, which is why every click
        // and long-click handler below subtracts one from the position.
        lv.addHeaderView(createHeaderView(), null, false);
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);
        lv.setAdapter(adapter);

        boolean openSlideUpPane = false;
        if (icicle != null) {
            openSlideUpPane = icicle.getBoolean("slideup_pane", false);
        }

        if (openSlideUpPane) {
            // If the pane was saved as open, the panel is expanded and the action bar hidden;
            // unlike the album grid, the bar is not shown explicitly otherwise.
            getSlidingPanel().expandPanel();
            getSupportActionBar().hide();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_logo);

        if (subset.getType() == MediaTypes.MediaCategory.Playlist) {
            // Playlists treat the same list view as a DragSortListView; drags start from the row's
            // drag handle, a fling removes the row, and the outcomes arrive in drop and remove.
            dragListView = (DragSortListView) findViewById(android.R.id.list);

            dragSortController = new DragSortController(dragListView);
            dragSortController.setDragHandleId(R.id.drag_handle);
            dragSortController.setRemoveEnabled(true);
            dragSortController.setSortEnabled(true);
            dragSortController.setDragInitMode(DragSortController.ON_DRAG);
            dragSortController.setRemoveMode(DragSortController.FLING_REMOVE);

           
            dragListView.setFloatViewManager(dragSortController);
            dragListView.setOnTouchListener(dragSortController);
            dragListView.setDropListener(this);
            dragListView.setRemoveListener(this);
        }

        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.cd_music);
        // coverImage is assigned inside createHeaderView, so this call has to stay after the
        // header is built.
        ArtworkLoader.displayFramedArt(this, subset.getId(), coverImage,
                subset, defaultBitmap);
    }

    /**
     * Inflates the header and fills the title and subtitle from the packet. It keeps the
     * track-count and cover views in fields for later use, and routes both the cover and the
     * overflow button to onClick.
     */
    private View createHeaderView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                android.content.Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.list_header_track_subset, null);
        TextView titleView = (TextView) header.findViewById(R.id.title);
        titleView.setText(subset.getTitle());
        TextView subtitleView = (TextView) header.findViewById(R.id.subtitle);
        subtitleView.setText(subset.getSubtitle());
        subsubtitleView = (TextView) header.findViewById(R.id.subsubtitle);
        coverImage = (ImageView) header.findViewById(R.id.image);
        coverImage.setOnClickListener(this);
        header.findViewById(R.id.button_overflow).setOnClickListener(this);
        return header;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listens only for the player's meta-changed broadcast action.
        IntentFilter f = new IntentFilter();
        f.addAction("com.renrarix.musicmobi.pixi.musicplayer.metachanged");

        registerReceiver(metaChangedReceiver,  new IntentFilter(f));

        LibraryStats.logEvent("TRACK_SUBSET");
    }

    @Override
    public void onStop() {
        // Matches the registration in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(metaChangedReceiver);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Closing and then detaching leaves the adapter with no cursor once the activity is gone.
        Cursor cursor = adapter.getCursor();
        if (cursor != null) {
            cursor.close();
        }
        adapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.library, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                android.support.v4.app.NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.menu_search:
                startActivity(new Intent(this, SearchActivity.class));
                // falls through to the default handling
            default:

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSaveInstanceState(android.os.Bundle icicle) {
        icicle.putSerializable("packet", subset);
        super.onSaveInstanceState(icicle);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image: {

                int startPos = 0;
                // With shuffle on, playback starts at a random row in [0, count) once the rows have
                // loaded; a zero-row cursor would make nextInt throw.
                if (PlaybackQueue.INSTANCE.getShuffleMode() == MediaTypes.ShuffleMode.On && adapter.getCursor() != null) {
                    startPos = (new Random(System.currentTimeMillis())).nextInt(adapter.getCursor().getCount());
                }

                // Queues every track in the subset, starting at startPos, which is 0 unless
                // shuffle picked a row.
                queueTrack(subset.getId(),
                        subset.getType(), startPos);

                break;
            }
            case R.id.button_overflow:
                onHeaderOverflowClicked(view);
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(android.widget.AdapterView parent, android.view.View view, int position, long id) {
        // position 0 is the list header
        if (position != 0) {
            // Subtracting one removes the header offset, so list position 3 starts playback at
            // cursor row 2.
            queueTrack(subset.getId(),
                    subset.getType(), position - 1);
            LibraryStats.logTimedEvent("ITEM_CLICK", "CLICK", "SUB_TRACK_ITEM", 0);
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id) {
        if (position != 0) {
            // With the same header offset, the row's view is fetched from the adapter, reusing the
            // pressed view, so its overflow button can anchor the popup just as a tap on that
            // button would.
            int dataPos = position - 1;
            bindView(((ViewGroup) adapter.getView(dataPos, view, av)).findViewById(R.id.button_overflow),
                    adapter.getTitleAt(dataPos), dataPos, id);
        }
        // Returning true consumes every long press, including one on the header, so no ordinary
        // click follows.
        return true;
    }

    public void onHeaderOverflowClicked(View view) {
        Cursor cursor = adapter.getCursor();
        int menuRes = 0;
        // Folders and genres share one menu; any type not listed leaves menuRes at 0.
        switch (subset.getType()) {
            case FolderList:
            case Genre:
                menuRes = R.menu.popup_genre_and_folder;
                break;
            case Artist:
                menuRes = R.menu.popup_artist;
                break;
            case Album:
                menuRes = R.menu.popup_album;
                break;
            case Playlist:
                menuRes = R.menu.popup_playlist;
                break;
        }

        IMusicPlayerService mService = getPlayerService();
        long artistId = 0;
        // The artist id is taken from the first row only.
        cursor.moveToFirst();
        try {
            artistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ARTIST_ID));
        } catch (IllegalArgumentException iex) {
            // no artist_id column in this cursor; artistId stays 0
        }

        // The whole subset is the menu's target: its id serves as both source and track id, and
        // its subtitle as the artist name.
        new PopupMenuBuilder(this, view, menuRes)
                .setTrackTitle(subset.getTitle())
                .setSourceId(subset.getId()).setTrackId(subset.getId()).setType(subset.getType())
                .setFragmentManager(getSupportFragmentManager())
                .setArtistName(subset.getSubtitle()).setArtistId(artistId)
                .setPlaybackService(mService).build().show();
    }

 
    @Override
    public void bindView(View view, final String mainTitle, int position, long id) {
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);

        IMusicPlayerService mService = getPlayerService();
        PopupMenuBuilder menu = null;
        long trackId = 0;
        String albumName = null;
        String artistName = null;
        long albumId = 0;
        String filePath = null;
        long artistId = 0;
        // Each cursor kind is read with its own column indexes and gets its own popup menu: the
        // playlist-member menu or the plain track menu.
        if (subset.getType() == MediaTypes.MediaCategory.Playlist) {
            menu = new PopupMenuBuilder(this, view, R.menu.popup_playlist_track);
            trackId = cursor.getLong(6);
            albumName = cursor.getString(7);
            albumId = cursor.getLong(4);
            artistName = cursor.getString(2);
            // The artist screen keys artists by the name's hash, as the library scan does, not by
            // the media store's artist_id.
            artistId = (cursor.isNull(2) ? "<unknown>" : cursor.getString(2)).hashCode();
            filePath = cursor.getString(5);
        } else {
            menu = new PopupMenuBuilder(this, view, R.menu.popup_track);
            trackId = cursor.getLong(3);
            albumName = cursor.getString(6);
            albumId = cursor.getLong(7);
            artistName = cursor.getString(4);
            artistId = cursor.getLong(5);
            filePath = cursor.getString(8);
        }

        // Every row menu targets a single track, whatever type the subset has.
        menu.setTrackTitle(mainTitle)
                .setSourceId(trackId).setAlbumName(albumName)
                .setAlbumId(albumId).setSecondaryName(artistName)
                .setArtistId(artistId).setFilePath(filePath)
                .setTrackId(trackId).setType(MediaTypes.MediaCategory.SingleTrack)
                .setFragmentManager(getSupportFragmentManager())
                .setArtistName(artistName)
                .setPlaybackService(mService).build().show();
    }

    /**
     * Left empty: the only cover here is the header image, loaded in onCreate, and rows get no
     * art.
     */
    @Override
    public void bindImage(android.widget.ImageView view, int position, long id) {
       
    }


    @Override
    public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        android.support.v4.content.Loader loader = null;
        // Each type filters tracks by its own id column; for example, an Album with id 5 selects
        // "album_id=5" sorted by the track column, while the others sort by title. Playlists use
        // the member loader, and any other type returns a null loader.
        switch (subset.getType()) {
            case FolderList:
                loader = MediaQueries.trackLoader(this, "folder_id=" + subset.getId(),
                        "title");
                break;
            case Genre:
                loader = MediaQueries.trackLoader(this, "genre_id=" + subset.getId(),
                        "title");
                break;
            case Artist:
                loader = MediaQueries.trackLoader(this, "artist_id=" + subset.getId(),
                        "title");
                break;
            case Album:
                loader = MediaQueries.trackLoader(this, "album_id=" + subset.getId(),
                        "track");
                break;
            case Playlist:
                loader = MediaQueries.playlistMembersLoader(this, subset.getId());
                break;
        }
        return loader;
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {

    }

    public void onCursorLoaded(android.support.v4.content.Loader loader, Cursor cursor) {

        // Once the activity is finishing, a late load leaves the adapter and header untouched.
        if (!isFinishing()) {

            adapter.changeCursor(cursor);

            // A null or empty result, on the first load or any later one, shows the empty-playlist
            // toast and closes the screen; the return skips the count update.
            if (cursor == null || cursor.getCount() == 0) {
                Toast.makeText(this, getString(R.string.emptyplaylist), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            int songCount = cursor.getCount();
            // songCount both picks the plural form and fills it in, so 1 track and 12 tracks can
            // get different wording.
            subsubtitleView.setText(getResources().getQuantityString(R.plurals.tracks_quantity, songCount, songCount));
        }
    }

    @Override
    public void drop(int from, int to) {

        // Moves the member in the playlist whose id is the packet id; from and to are the
        // positions reported by the drag list.
        MediaStore.Audio.Playlists.Members.moveItem(getContentResolver(), subset.getId(), from, to);
    }

    @Override
    public void remove(int which) {

        try {
            Cursor cur = adapter.getCursor();
            // which is a row index in the adapter's cursor, and it picks the playlist-member row
            // to delete.
            cur.moveToPosition(which);
            // Deletes the member row by its own id, so a track that appears more than once in the
            // playlist loses only the removed copy.
            long id = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Playlists.Members._ID));
            // The delete goes to the members table of this playlist on the external volume.
            Uri mUri = MediaStore.Audio.Playlists.Members.getContentUri("external", subset.getId());
            String where = MediaStore.Audio.Playlists.Members._ID + "=" + id;
            getContentResolver().delete(mUri, where, null);
        } catch (Exception e) {
        }
    }
}
