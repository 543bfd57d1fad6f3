/*
 * Grid of music genres whose adapter comes from the host activity. Each cell's image is loaded
 * from a cover path in the cursor, a tap opens SubsetOfAlbumsActivity for that genre, and bindView
 * shows a genre popup menu anchored to the given view. Each handler first moves the adapter's
 * shared cursor to the given index, so the column numbers used here must match the genre cursor's
 * layout.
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
import com.renrarix.music.util.PopupMenuBuilder;
import com.renrarix.music.util.MediaTypes.MediaCategory;

import java.io.File;

/**
 * Музыкальные жанры (содержат всего лишь имена, используется для фильтрации альбомов)
 */
public class GenresFragment extends AbstractListFragment {

    public static GenresFragment newInstance() {
        return new GenresFragment();
    }

    public GenresFragment() {
        // Passes the grid layout, the grid id and the genre popup menu to the base class.
        super(R.layout.fragment_grid_genres_and_playlists, R.id.grid, R.menu.popup_genre_and_folder);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a GENRE event each time the fragment starts.
        LibraryStats.logEvent("GENRE");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement AdapterFactory and return a TrackCursorAdapter for the
        // Genre category, and this fragment then becomes its listener.
        adapter = (TrackCursorAdapter) ((AdapterFactory) getActivity()).createAdapter(MediaCategory.Genre);
        adapter.setListener(this);
        ((GridView) listView).setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // The listener is detached before the adapter is dropped, so the adapter no longer calls
        // back into this fragment; onActivityCreated creates a new adapter for the next view.
        adapter.setListener(null);
        adapter = null;
        listView = null;
        super.onDestroyView();
    }

    /**
     * Разбираемся с картинками
     */
    @Override
    public void bindImage(ImageView view, int index, long id) {
        Cursor cursor =  adapter.getCursor();
        // Nothing is bound while the adapter has no cursor.
        if(cursor != null) {
            cursor.moveToPosition(index);
            // Column 15 holds the cover path. With none, the default genre icon is set directly;
            // otherwise the image loader shows that icon while loading and on error.
            String cover_path = cursor.getString(15);
            if (cover_path == null) {
                view.setImageResource(R.drawable.ic_default_genre);
            } else {
                App.getImageLoader().load(new File(cover_path))
                        .placeholder(R.drawable.ic_default_genre)
                        .error(R.drawable.ic_default_genre)
                        .into(view);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int index, long id) {
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(index);
        // Column 10 is the genre id and column 9 its name, and both go into the MediaPacket under
        // the "packet" extra.
        long genreId = cursor.getLong(10);
        String name = cursor.getString(9);
        Intent intent = new Intent(getActivity(), SubsetOfAlbumsActivity.class);
        intent.putExtra("packet", new MediaPacket(genreId, MediaCategory.Genre, name));
        startActivity(intent);
        LibraryStats.logTimedEvent("ITEM_CLICK", "CLICK", "GENRE_ITEM", 0);
    }

    /**
     * Здесь мы подключаем всплывающее меню
     * @param view - view, к которому генерируем всплывающее меню
     * @param id - его id
     */
    @Override
    public void bindView(View view, String title, int index, long id) {
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(index);
        // Column 10 gives the genre id, which becomes the menu's source id.
        long genreId = cursor.getLong(10);
        // The host activity must implement PlayerPanelHost, and its player service is handed to
        // the menu.
        final IMusicPlayerService playerService = ((PlayerPanelHost) getActivity()).getPlayerService();

        new PopupMenuBuilder(getActivity(), view, R.menu.popup_genre_and_folder)
                .setSourceId(genreId)
                .setType(MediaCategory.Genre)
                .setFragmentManager(getChildFragmentManager())
                .setPlaybackService(playerService)
                .build()
                .show();
    }

}
