/*
 * Shows, in a grid, the albums of one artist or one genre, described by a media packet passed in
 * the intent. onCreate builds the grid around a shared adapter and starts one cursor loader.
 * onCreateLoader queries the album provider using a selection from buildSelection. onLoadFinished
 * hands the result to onCursorLoaded, which installs it in the adapter and shows or hides the
 * empty and go-to-all views by row count. Tapping an album opens the track subset screen for it,
 * and the adapter calls back into bindView and bindImage for each cell's menu and cover.
 */
package com.renrarix.music.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.renrarix.music.R;
import com.renrarix.music.provider.AlbumContract;
import com.renrarix.music.ui.activity.ItemViewBinder;
import com.renrarix.music.util.ArtLoader;
import com.renrarix.music.util.ArtworkLoader;
import com.renrarix.music.util.LibraryStats;
import com.renrarix.music.util.MediaPacket;
import com.renrarix.music.util.MediaTypes;
import com.renrarix.music.util.PopupMenuBuilder;
import com.renrarix.music.util.TrackColumns;

public class SubsetOfAlbumsActivity extends BasePlayerActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener, ItemViewBinder {

   

    /**
     * Packet for the artist or genre being shown; its type and id build the query, and its title
     * becomes the action bar title.
     */
    MediaPacket subset;
    /**
     * Holds the loaded cursor; onItemClick and bindView move it and read rows straight from it by
     * column index.
     */
    private TrackCursorAdapter adapter;
    private ImageView coverImage;

    /**
     * Visible only when the loaded cursor is null or has no rows.
     */
    private View emptyListView;

    /**
     * Visible only when two or more albums are loaded; hidden for zero or one.
     */
    private View gotoAllView;

   

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        // The loader built in onCreateLoader is a CursorLoader, so its result is always a Cursor.
        onCursorLoaded(loader, (Cursor) data);
    }


    @Override
    protected void setUpLayout() {
        setContentView(R.layout.activity_subset_of_albums);
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent extra read next overwrites this whenever an intent is present, so the saved
        // packet survives only if there is no intent.
        if (savedInstanceState != null) {
            subset = (MediaPacket) savedInstanceState.getSerializable("packet");
        }
        if (getIntent() != null) {
            subset = (MediaPacket) getIntent().getSerializableExtra("packet");
        }

        // The three numbers are cursor column indexes given to the adapter; onItemClick reads the
        // same columns 7, 6 and 4 as album id, album name and artist name.
        adapter = new TrackCursorAdapter(this, R.layout.grid_item_album,
                7, 6, 4);
        adapter.setListener(this);
        GridView lv = (GridView) findViewById(R.id.grid);
        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);
        getSupportActionBar().setTitle(subset.getTitle());

        coverImage = (ImageView) findViewById(R.id.image);

      
        // Loader id 0 is this screen's only loader; onCreateLoader ignores both the id and the
        // empty bundle.
        getSupportLoaderManager().initLoader(0, new Bundle(), this);

        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.cd_music);
        // Loads art for the artist or genre into the header image, with the bundled CD bitmap
        // passed as the default.
        ArtworkLoader.displayArt(this, subset.getId(), coverImage,
                subset, defaultBitmap);

        emptyListView = findViewById(R.id.empty_list);
        gotoAllView = findViewById(R.id.goto_all);

        // Both hint views start hidden until onCursorLoaded knows the row count.
        emptyListView.setVisibility(View.GONE);
        gotoAllView.setVisibility(View.GONE);

        boolean openSlideUpPane = false;
        // The pane flag is only read here: if it was saved as open, the panel is expanded and the
        // action bar hidden; otherwise the bar is shown.
        if (savedInstanceState != null) {
            openSlideUpPane = savedInstanceState.getBoolean("slideup_pane");
        }
        if (openSlideUpPane) {
            getSlidingPanel().expandPanel();
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_logo);


        findViewById(R.id.goto_all).setOnClickListener(new AllSongsClickListener(this));
        ((ScrollView)findViewById(R.id.scroll_view)).scrollTo(0, 0);

    }



    @Override
    public void onStart() {
        super.onStart();

        LibraryStats.logEvent("ALBUM_SUBSET");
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
    public void onItemClick(android.widget.AdapterView parent, android.view.View view,
                            int position, long id) {
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        int albumId = cursor.getInt(7);
        String albumName = cursor.getString(6);
        String artistName = cursor.getString(4);


        Intent i = new Intent(this, SubsetOfTracksActivity.class);
        // The new packet is typed Album, so the track screen will filter its tracks by album_id
        // with this id.
        i.putExtra("packet", new MediaPacket(albumId, MediaTypes.MediaCategory.Album, albumName, artistName));
        startActivity(i);

        LibraryStats.logTimedEvent("ITEM_CLICK", "CLICK", "SUB_ALBUM_ITEM", 0);
    }
    
    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {
        outState.putSerializable("packet", subset);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void bindImage(android.widget.ImageView view, int position, long id) {
        ArtLoader.loadAlbumArt(view, id);
    }


    @Override
    public void bindView(View view, final String menuTitle, int position, long id) {
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        long albumId = cursor.getLong(7);
        // Column 4, which onItemClick reads as the artist name, goes to setArtistName, and the
        // album id serves as both source and track id.
        String albumTitle = cursor.getString(4);
        long artistId = cursor.getLong(5);

        new PopupMenuBuilder(this, view, R.menu.popup_album)
                .setTrackTitle(menuTitle)
                .setSourceId(albumId).setArtistName(albumTitle).setArtistId(artistId)
                .setTrackId(albumId).setType(MediaTypes.MediaCategory.Album)
                .setFragmentManager(getSupportFragmentManager())
                .setPlaybackService(getPlayerService())
                .build().show();
    }

    /**
     * Builds the SQL selection: a Genre packet with id 12 gives "genre_id=12", and any other type,
     * such as an Artist with id 12, gives "artist_id=12".
     */
    private static String buildSelection(MediaPacket mediaPacket) {
        String selection;
        if (mediaPacket.getType() == MediaTypes.MediaCategory.Genre ) {
            selection = "genre_id=";
        } else  {
            selection = "artist_id=";
        }
        selection += mediaPacket.getId();
        return selection;
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {

    }

    @Override
    public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        // Matching albums come back sorted by album name.
        return new android.support.v4.content.CursorLoader(this,
                AlbumContract.CONTENT_URI, TrackColumns.TRACK_COLUMNS,
                buildSelection(subset), null, MediaStore.Audio.AlbumColumns.ALBUM);
    }

    public void onCursorLoaded(android.support.v4.content.Loader loader, Cursor cursor) {

        // Once the activity is finishing, a load that completes late leaves the adapter and views
        // untouched.
        if (!isFinishing()) {


            adapter.changeCursor(cursor);

            // A null or empty cursor shows the empty view, one row hides both hints, and two or
            // more show the go-to-all link; for example, 3 albums make gotoAllView visible.
            if (cursor == null || cursor.getCount() == 0) {
                emptyListView.setVisibility(View.VISIBLE);
                gotoAllView.setVisibility(View.GONE);
            } else {
                if (cursor.getCount() == 1) {
                    emptyListView.setVisibility(View.GONE);
                    gotoAllView.setVisibility(View.GONE);
                } else {
                    emptyListView.setVisibility(View.GONE);
                    gotoAllView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
