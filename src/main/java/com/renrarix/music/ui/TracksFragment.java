/*
 * List of all tracks with a header row at position 0. While the fragment is started, a receiver
 * for the player's metadata-changed action is registered. refresh passes the playback queue's
 * current MediaStore id to the adapter. A tap on the header calls playTrack from index 0, a tap on
 * a row queues that track with the header offset removed, and bindView builds the track popup menu
 * from cursor columns.
 */
package com.renrarix.music.ui;

import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.ui.activity.AdapterFactory;
import com.renrarix.music.ui.activity.PlayerPanelHost;
import com.renrarix.music.ui.activity.Refreshable;
import com.renrarix.music.util.ArtLoader;
import com.renrarix.music.util.LibraryStats;
import com.renrarix.music.util.PopupMenuBuilder;
import com.renrarix.music.util.MediaTypes.MediaCategory;

public class TracksFragment extends AbstractListFragment implements Refreshable {

    public static final String TAG = TracksFragment.class.getSimpleName();
    /**
     * Created once in the constructor and registered only between onStart and onStop.
     */
    private final MetaChangedReceiver receiver;

    public TracksFragment() {
        // Passes the list layout, the list id and the track popup menu to the base class.
        super(R.layout.fragment_list_artist_and_tracks, android.R.id.list, R.menu.popup_track);
        receiver = new MetaChangedReceiver(this);
    }

    public static TracksFragment newInstance() {
        return new TracksFragment();
    }

    /**
     * Загружаем видимое окно фрагмента
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_list_artist_and_tracks, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        // The long-press listener gets this fragment so it can reach the adapter and bindView.
        listView.setOnItemLongClickListener(new TrackLongClickListener(this));//передаем владельца
        // Заголовок «Перемешать всё»
        View shuffleAll  = inflater.inflate(R.layout.list_header_shuffle_all, null);
        ((ListView)listView).addHeaderView(shuffleAll);//добавим вот ее в список
        // The header occupies list position 0 and shifts every track by one; it is added here,
        // before onActivityCreated sets the adapter.
        return view;
    }

    /**
     * Основной блок, используется для получения адаптера
     * @param savedInstanceState -состояние
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement AdapterFactory and return a TrackCursorAdapter for the
        // Track category.
        adapter = (TrackCursorAdapter) ((AdapterFactory) getActivity()).createAdapter(MediaCategory.Track);
        adapter.setListener(this);
        ((ListView)listView).setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        //Теперь прослушивание
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.renrarix.musicmobi.pixi.musicplayer.metachanged");
        // A copy of filter is registered, and the receiver stays registered until onStop.
        getActivity().registerReceiver(receiver, new IntentFilter(filter));
        // Updates at once, since broadcasts sent while the fragment was stopped were not received.
        refresh();
        LibraryStats.logEvent("TRACK_NUMBER");//создаем событие фиксации
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart.
        getActivity().unregisterReceiver(receiver);//выход
        super.onStop();
    }

    /**
     * А тут очистка
     */
    @Override
    public void onDestroyView() {
        // The listener is detached before the adapter is dropped, so the adapter no longer calls
        // back into this fragment.
        adapter.setListener(null);
        this.adapter = null;
        this.listView = null;
        super.onDestroyView();
    }

    /**
     * Расширяем до треков
     */
    @Override
    public void bindView(View view, String title, int index, long id) {
        Cursor cursor = adapter.getCursor();
        // index is an adapter row with the header already removed.
        cursor.moveToPosition(index);
        // Columns used: 3 track id, 4 artist, 5 artist id, 6 album name, 7 album id, 8 file path.
        long trackId = cursor.getLong(3);

        // The host activity must implement PlayerPanelHost to supply the player service.
        final IMusicPlayerService playerService = ((PlayerPanelHost) getActivity()).getPlayerService();
        String trackPath = cursor.getString(8);
        long albumID = cursor.getLong(7);
        String artistName = cursor.getString(4);
        String albumName = cursor.getString(6);
        long artistId = cursor.getLong(5);

        // The track id serves as both source id and track id, and the type is SingleTrack.
        new PopupMenuBuilder(getActivity(), view, R.menu.popup_track)
                .setTrackTitle(title)
                .setSourceId(trackId)
                .setFilePath(trackPath)
                .setAlbumId(albumID)
                .setArtistName(artistName)
                .setArtistId(artistId)
                .setAlbumName(albumName)
                .setTrackId(trackId)
                .setType(MediaCategory.SingleTrack)
                .setFragmentManager(getChildFragmentManager())
                .setArtistName(artistName)
                .setPlaybackService(playerService)
                .build()
                .show();
    }

    /**
     * ArtLoader сам найдет обложку
     */
    @Override
    public void bindImage(ImageView view, int index, long id) {
        Cursor cursor = adapter.getCursor();
        // Column 7 is read at the cursor's current row, and that album id chooses the cover.
        long albumId = cursor.getLong(7);
        ArtLoader.loadAlbumArt(view, albumId);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int index, long id) {
        LibraryStats.logTimedEvent("ITEM_CLICK", "CLICK", "TRACK_ITEM", 0);
        // Tracks start at position 1, so a tap on position 5 queues track index 4.
        if(index == 0){
            shuffleAll(view);
        }else{
            ((BasePlayerActivity)getActivity()).queueTrack(0, MediaCategory.Track, (index - 1));
        }
    }

    /**
     * Обновим в случае необходимости.
     * Получим ID.*
     */
    @Override
    public void refresh() {
        if (adapter != null) {
            // Skipped while there is no adapter, before onActivityCreated or after onDestroyView.
            adapter.setPlayingId(App.getPlaybackQueue().getCurrentMediaStoreId());
        }
    }

    /**
     * Воспроизводим все треки
     */
    private void shuffleAll(View view){
        ((BasePlayerActivity) getActivity()).playTrack(0, MediaCategory.Track);
    }
}
