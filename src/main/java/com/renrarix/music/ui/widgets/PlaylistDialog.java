/*
 * Shows a dialog that lists playlist names, offers a new-playlist action and a cancel button, and
 * reports each choice through PlaylistDialogListener. The caller sets the listener and the names
 * before the dialog is built, and onCreateDialog wires the list, the new-playlist view and the
 * button to that listener. PlayListAdapter reads the dialog's own list directly and turns a name
 * into its id through PlaylistIds in getItemId.
 */
package com.renrarix.music.ui.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.util.PlaylistIds;

import java.util.ArrayList;

public class PlaylistDialog extends DialogFragment {
    PlaylistDialogListener listener;
    /**
     * Holds the names as strings, and the casts in the click handler and the adapter rely on every
     * entry being a String.
     */
    final ArrayList playlists = new ArrayList();
    PlayListAdapter adapter;

    public void setListener(PlaylistDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries, so later changes to the caller's list do not show here; call it before
     * the dialog is built.
     */
    public void setPlaylists(ArrayList playlists) {
        this.playlists.clear();
        this.playlists.addAll(playlists);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog supplies the container once setView
        // is called.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_playlists, null);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        adapter = new PlayListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View itemView, int pos, long id) {
                if (listener != null) {
                    // The clicked position indexes both the id lookup and the name list, so the id
                    // and the name always belong to the same entry.
                    listener.onPlaylistSelected(PlaylistDialog.this, adapter.getItemId(pos), (String) playlists.get(pos));
                }
            }
        });
        view.findViewById(R.id.new_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNewPlaylist(PlaylistDialog.this);
                }
            }
        });
        // With no names the playlist section is hidden; this check runs only once, when the dialog
        // is built.
        View playlist = view.findViewById(R.id.playlist);
        if (playlists.isEmpty()) {
            playlist.setVisibility(View.GONE);
        } else {
            playlist.setVisibility(View.VISIBLE);
        }

        // Cancel sits in the positive button slot but still reports onCancel, and the AlertDialog
        // closes itself after the click by default.
        builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCancel(PlaylistDialog.this);
                }
            }
        });
        builder.setView(view);
        builder.setTitle(R.string.add_to_playlist);
        return builder.create();
    }

    /**
     * Every callback gets the dialog fragment itself; onPlaylistSelected also gets the id
     * PlaylistIds returns for the name, and the name.
     */
    public interface PlaylistDialogListener {
        public abstract void onCancel(DialogFragment dialog);

        public abstract void onPlaylistSelected(DialogFragment dialog, long playlistId, String name);

        public abstract void onNewPlaylist(DialogFragment dialog);
    }

    /**
     * Keeps a reference to the dialog and reads its playlists list on every call, so the count and
     * the rows follow that list.
     */
    static class PlayListAdapter extends BaseAdapter {
        final PlaylistDialog dialog;

        PlayListAdapter(PlaylistDialog dialog) {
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
            // The id is looked up from the name on each call, using the application context rather
            // than the dialog's.
            return PlaylistIds.getPlaylistId(App.getContext(), (String) dialog.playlists.get(position));
        }

        @Override
        public View getView(int position, View view, ViewGroup container) {
            // Inflates the row layout into container without attaching it; the layout's root must
            // be a TextView for the cast to hold.
            TextView t = (TextView) ((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_playlist_item, container, false);
            t.setText((CharSequence) dialog.playlists.get(position));
            return t;
        }
    }
}
