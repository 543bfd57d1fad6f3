/*
 * Searches the media library as the user types and shows grouped results. Each text change runs
 * updateResults, which builds LIKE selections, queries tracks, albums and artists, and flattens
 * them into results as artists, albums, then tracks, each group preceded by a header row. Rows
 * carry a type code (0 album, 1 artist, 2 track, 3 header) that onItemClick uses to open an album
 * or artist screen or queue a track. A long press opens a popup menu built from the row's fields.
 */
package com.renrarix.music.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.provider.AlbumContract;
import com.renrarix.music.provider.ArtistProvider;
import com.renrarix.music.provider.MediaStoreUris;
import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.ui.activity.PlayerPanelHost;
import com.renrarix.music.util.LibraryStats;
import com.renrarix.music.util.MediaPacket;
import com.renrarix.music.util.MediaQueries;
import com.renrarix.music.util.PopupMenuBuilder;
import com.renrarix.music.util.TrackColumns;
import com.renrarix.music.util.MediaTypes.MediaCategory;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Search fragment. As the user types, it queries DB for result suggestions
 */
public class SearchFragment extends Fragment implements TextWatcher, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener {

    /**
     * Latest per-category query results, rebuilt on every updateResults call.
     */
    private ArrayList artists, albums, tracks;
    /**
     * Flattened list of header and result rows; onItemLongClick indexes into it by list position.
     */
    ArrayList results;
    private EditText searchText;
    private SearchResultsAdapter adapter;
    /**
     * Header titles for the three result groups, read once in onCreate.
     */
    private String artistMenu, albumMenu, trackMenu;
    private View searchHint;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Lists and adapter are created here, before onCreateView attaches the adapter to the
        // list.
        artists = new ArrayList();
        albums = new ArrayList();
        tracks = new ArrayList();
        results = new ArrayList();
        adapter = new SearchResultsAdapter(this);

        artistMenu = App.getContext().getString(R.string.artist_menu);
        albumMenu = App.getContext().getString(R.string.album_menu);
        trackMenu = App.getContext().getString(R.string.track_menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The fragment itself serves as editor-action, text-change, item-click, long-click and
        // context-menu listener for the views wired below.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_search, container, false);
        searchText = (EditText) view.findViewById(R.id.my_search_text);
        searchText.setOnEditorActionListener(this);
        searchText.addTextChangedListener(this);
        searchHint = view.findViewById(R.id.my_search_hint);

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnCreateContextMenuListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);

        // Header
        View headerView = view.findViewById(R.id.header_icon);
        headerView.setOnClickListener(new SearchHeaderClickListener(this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent intent = getActivity().getIntent();
        String query = "";
        String action = intent.getAction();
        // For a search intent, the query is shown in the box with the cursor at its end and echoed
        // in a toast; any other launch pops up the keyboard instead.
        if (Intent.ACTION_SEARCH.equals(action) || MediaStore.INTENT_ACTION_MEDIA_SEARCH.equals(action)) {
            // A search intent without a query extra keeps the empty query.
            if (intent.getStringExtra(SearchManager.QUERY) != null) {
                query = intent.getStringExtra(SearchManager.QUERY);
            }
            searchText.setText(query);
            searchText.setSelection(query.length());
            Toast.makeText(getActivity(), query, Toast.LENGTH_SHORT).show();
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchText, InputMethodManager.SHOW_FORCED);
        }
        // Runs with an empty query when the launch was not a search, so the list is filled before
        // the user types.
        updateResults(query);
    }

    @Override
    public void onDestroy() {
        adapter = null;
        super.onDestroy();
    }

    /**
     * Focus if SEARCH key pressed
     */
    public boolean onSearchKey(int keyCode, KeyEvent evt) {
        // Returning true tells the caller the SEARCH key was handled; other keys are left to it.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            focusSearch();
            return true;
        }
        return false;
    }

    ///// Search view
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Returning false after hiding the keyboard leaves the editor action to its default
        // handling.
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return false;
    }

    /**
     * As user types, await for results. The more specific are typed, the less results get returned
     * @see TextWatcher
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Requeries on every keystroke; the hint shows only while the box is empty.
        updateResults(s);
        if ( s.length() == 0) {
            searchHint.setVisibility(View.VISIBLE);
        } else {
            searchHint.setVisibility(View.INVISIBLE);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
    }

    ///// Listview item click
    /**
     * @see AdapterView.OnItemClickListener
     */
    public void onItemClick(AdapterView av, View v, int position, long id) {
        long trackId = adapter.getEntry(position).mediaStoreId;
        long albumId = adapter.getEntry(position).albumId;
        long artistId = adapter.getEntry(position).artistId;
        String albumName = adapter.getEntry(position).album;
        String artistName = adapter.getEntry(position).artist;
        String data = adapter.getEntry(position).data;
        Intent intent;

        // Header rows (type 3) fall to default and do nothing when tapped.
        switch (adapter.getEntry(position).type) {
            case 0: // album
                intent = new Intent(getActivity(), SubsetOfTracksActivity.class);
                intent.putExtra("packet", new MediaPacket(albumId, MediaCategory.Album, albumName, artistName));
                startActivity(intent);

                LibraryStats.logTimedEvent("ITEM_CLICK", "CLICK", "SEARCH_ALBUM_ITEM", 0);
                break;

            case 1: // artist
                Intent iArtist = new Intent(getActivity(), SubsetOfAlbumsActivity.class);
                iArtist.putExtra("packet", new MediaPacket(artistId, MediaCategory.Artist, artistName));
                startActivity(iArtist);

                LibraryStats.logTimedEvent("ITEM_CLICK", "CLICK", "SEARCH_ARTIST_ITEM", 0);
                break;

            case 2: // track
                ((BasePlayerActivity)getActivity()).queueTrack(trackId, MediaCategory.SingleTrack, 0);

                LibraryStats.logTimedEvent("ITEM_CLICK", "CLICK", "SEARCH_TRACK_ITEM", 0);
            break;

            default:
            break;
        }
    }

    ///// LongPress options menu
    public boolean onItemLongClick(AdapterView av, View anchor, int position, long id) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // From the list, the anchor is the row and is narrowed to its overflow button; a caller
        // passing a null AdapterView supplies the anchor view directly.
        if (av != null) {
            anchor = anchor.findViewById(R.id.button_overflow);
        }
        // Reads from results, the same flattened order the list shows, so position selects the row
        // that was pressed.
        SearchResultItem sri = (SearchResultItem) results.get(position);
        PlayerPanelHost activity = (PlayerPanelHost)getActivity();
        // With no activity the popup gets a null playback service.
        IMusicPlayerService ps = activity != null ? activity.getPlayerService() : null;
        new PopupMenuBuilder(getActivity(), anchor, R.menu.popup_search)
            .setTrackTitle(sri.title)
            .setTrackId(sri.mediaStoreId)
            .setAlbumName(sri.album)
            .setAlbumId(sri.albumId)
            .setArtistName(sri.artist)
            .setArtistId(sri.artistId)
            .setFilePath(sri.data)
            .setSourceId(sri.mediaStoreId)
            .setType(MediaCategory.SingleTrack)
            .setFragmentManager(getChildFragmentManager())
            .setSecondaryName(sri.artist)
            .setPlaybackService(ps)
            .build().show();
        // Consumes the long press so no item click fires afterwards.
        return true;
    }

    /**
     * Gets results from DB for search query
     * Set data to listview
     */
    private void updateResults(CharSequence seq) {
        // Selections stay empty for an empty query and are passed unchanged to the query helpers.
        String artistSelection = "";
        String albumSelection = "";
        String titleSelection = "";
        // A fresh list replaces the old one each time rather than clearing it.
        results = new ArrayList();
        if (seq.length() > 0) {
            // escape single quotes for the SQL string literal
            String escaped = seq.toString().replace("'", "''");
            // Example: typing don't gives the selection artist LIKE '%don''t%', matching any
            // artist containing that text.
            artistSelection = "artist LIKE '%" + escaped + "%'";
            albumSelection = "album LIKE '%" + escaped + "%'";
            titleSelection = "title LIKE '%" + escaped + "%'";
        }
        tracks = queryTracks(getActivity(), titleSelection);
        albums = queryAlbums(getActivity(), albumSelection);
        artists = queryArtists(getActivity(), artistSelection);

        // A group with no matches gets no header row. Example: one artist, no albums, two tracks
        // give [artist header, artist, track header, track, track].
        if (!artists.isEmpty()) {
            SearchResultItem sri = new SearchResultItem();
            sri.title = artistMenu;
            sri.type = 3;
            results.add(sri);
            for (Iterator itr = artists.iterator(); itr.hasNext();) {
                SearchResultItem item = (SearchResultItem)itr.next();
                item.type = 1;
                results.add(item);
            }
        }

        if (!albums.isEmpty()) {
            SearchResultItem sri = new SearchResultItem();
            sri.title = albumMenu;
            sri.type = 3;
            results.add(sri);
            for (Iterator itr = albums.iterator(); itr.hasNext();) {
                SearchResultItem item = (SearchResultItem) itr.next();
                item.type = 0;
                results.add(item);
            }
        }

        if (!tracks.isEmpty()) {
            SearchResultItem sri = new SearchResultItem();
            sri.title = trackMenu;
            sri.type = 3;
            results.add(sri);
            for (Iterator itr = tracks.iterator(); itr.hasNext();) {
                SearchResultItem item = (SearchResultItem)itr.next();
                item.type = 2;
                results.add(item);
            }
        }
        // Tells the list to redraw from the rebuilt data.
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs the selection against the tracks URI and turns each cursor row into a SearchResultItem
     * of type 2; a null cursor or no rows gives an empty list, and the cursor is closed once read.
     */
    public ArrayList queryTracks(Context context, String selection) {
        Cursor c = MediaQueries.query(context, MediaStoreUris.CONTENT_URI, TrackColumns.TRACK_COLUMNS,
                selection, null, null);
        ArrayList trackItems = new ArrayList();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    SearchResultItem item = (SearchResultItem) MediaQueries.fillSongInfo(c,
                            new SearchResultItem());
                    item.type = 2;
                    trackItems.add(item);
                } while (c.moveToNext());
            }
            c.close();
        }
        return trackItems;
    }

    public ArrayList queryAlbums(Context context, String selection) {
        // Same as queryTracks against the album provider, but passing the album column name as the
        // final argument where queryTracks passes null.
        Cursor c = MediaQueries.query(context, AlbumContract.CONTENT_URI, TrackColumns.TRACK_COLUMNS,
                selection, null, Audio.Albums.ALBUM);
        ArrayList albumItems = new ArrayList();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    SearchResultItem item = (SearchResultItem) MediaQueries.fillSongInfo(c,
                            new SearchResultItem());
                    item.type = 0;
                    albumItems.add(item);
                } while (c.moveToNext());
            }
            c.close();
        }
        return albumItems;
    }

    private ArrayList queryArtists(Context context, String selection) {
        // Mirrors queryAlbums for the artist provider with the artist column name as the final
        // argument; rows are tagged type 1.
        Cursor c = MediaQueries.query(context, ArtistProvider.CONTENT_URI, TrackColumns.TRACK_COLUMNS,
                selection, null, Audio.Artists.ARTIST);
        ArrayList artistItems = new ArrayList();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    SearchResultItem item = (SearchResultItem) MediaQueries.fillSongInfo(c,
                            new SearchResultItem());
                    item.type = 1;
                    artistItems.add(item);
                } while (c.moveToNext());
            }
            c.close();
        }
        return artistItems;
    }

    /**
     * Focus Search view.
     */
    private void focusSearch() {
        searchText.requestFocus();
        // Puts the cursor after the last character so typing appends to the current query.
        searchText.setSelection(searchText.getText().length());

        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchText, InputMethodManager.SHOW_FORCED);
    }
}
