package com.renrarix.music.ui.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.util.PlaylistIds;

/**
 * Adapter that reads the owning dialog's playlists list directly instead of keeping its own copy.
 */
class PlaylistDialog$PlayListAdapter extends BaseAdapter {
    final PlaylistDialog dialog;

    PlaylistDialog$PlayListAdapter(PlaylistDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return dialog.playlists.size();
    }

    @Override
    public Object getItem(int position) {
        return dialog.playlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is looked up by playlist name on each call, so two playlists with the same name
        // resolve to the same lookup.
        return PlaylistIds.getPlaylistId(App.getContext(), (String) dialog.playlists.get(position));
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        // A new row is inflated on every call; the recycled view is ignored.
        TextView t = (TextView) ((LayoutInflater) container.getContext().getSystemService("layout_inflater")).inflate(R.layout.popup_playlist_item, container, false);
        t.setText((CharSequence) dialog.playlists.get(position));
        return t;
    }
}
