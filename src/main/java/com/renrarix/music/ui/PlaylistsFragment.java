/*
 * Grid of playlists. The host activity supplies the adapter, ArtworkLoader draws each cover with a
 * default bitmap as fallback, a tap opens SubsetOfTracksActivity for that playlist, and bindView
 * shows the playlist popup menu. The default bitmap is decoded in onStart and dropped in onStop.
 */
package com.renrarix.music.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.renrarix.music.util.ArtworkLoader;
import com.renrarix.music.util.LibraryStats;
import com.renrarix.music.util.MediaPacket;
import com.renrarix.music.util.PopupMenuBuilder;
import com.renrarix.music.util.MediaTypes.MediaCategory;

/**
 * Списки воспроизведения
 */
public class PlaylistsFragment extends AbstractListFragment {

    /**
     * Fallback cover passed to ArtworkLoader; it is null before onStart and after onStop.
     */
    private Bitmap defaultCover;

    public PlaylistsFragment() {
        super(R.layout.fragment_grid_genres_and_playlists, R.id.grid, R.menu.popup_playlist);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Decoded again on each start because onStop clears it.
        defaultCover = BitmapFactory.decodeResource(this.getResources(), R.drawable.cd_music);
        LibraryStats.logEvent("PLAYLISTS");//учитываем появление формы
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement AdapterFactory and return a TrackCursorAdapter for the
        // Playlist category.
        adapter = (TrackCursorAdapter) ((AdapterFactory) getActivity()).createAdapter(MediaCategory.Playlist);
        adapter.setListener(this);
        ((GridView) listView).setAdapter(adapter);
    }

    @Override
    public void onStop() {
        defaultCover = null;
        super.onStop();
    }

    /**
     * Разбираемся с картинками
     */
    @Override
    public void bindImage(ImageView view, int index, long id) {
        // The packet carries the row id given by the adapter and an empty name, and the cursor is
        // not read here.
        MediaPacket mediaPacket = new MediaPacket(id, MediaCategory.Playlist, "");
        ArtworkLoader.displayArt(getActivity(), id, view, mediaPacket, defaultCover);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int index, long id) {
        Cursor cursor = adapter.getCursor();//на каком позиции нажал
        cursor.moveToPosition(index);
        // Column 0 is the playlist id and column 1 its name, and the packet also carries the
        // localized my_playlist string.
        long playlistId = cursor.getLong(0);
        String name = cursor.getString(1);
        Intent intent = new Intent(getActivity(),SubsetOfTracksActivity.class);
        String myPlaylist = App.getContext().getString(R.string.my_playlist);
        intent.putExtra("packet", new MediaPacket(playlistId, MediaCategory.Playlist, name, myPlaylist));
        startActivity(intent);
        LibraryStats.logTimedEvent("ITEM_CLICK", "CLICK", "PLAYLIST_ITEM", 0);
    }

    /**
     * При разрушении фрагмента очищаем адаптер
     */
    @Override
    public void onDestroyView() {
        // The listener is detached before the adapter is dropped, so the adapter no longer calls
        // back into this fragment.
        adapter.setListener(null);
        adapter = null;
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void bindView(View view, String title, int index, long id) {
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(index);
        // Column 0 is passed as the track id, while the adapter's row id serves as both source id
        // and playlist id.
        long playlistId = cursor.getLong(0);
        // The host activity must implement PlayerPanelHost to supply the player service for the
        // menu.
        final IMusicPlayerService playerService = ((PlayerPanelHost) getActivity()).getPlayerService();
        new PopupMenuBuilder(getActivity(), view, R.menu.popup_playlist)
                .setTrackTitle(title)
                .setSourceId(id)
                .setTrackId(playlistId)
                .setType(MediaCategory.Playlist)
                .setPlaylistId(id)
                .setFragmentManager(getChildFragmentManager())
                .setPlaybackService(playerService)
                .build()
                .show();

    }
}
