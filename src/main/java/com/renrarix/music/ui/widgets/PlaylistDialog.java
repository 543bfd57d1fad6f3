package com.renrarix.music.ui.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrarix.music.R;

import java.util.ArrayList;

/**
 * Dialog listing playlist names for adding to a playlist; the host supplies names and a listener
 * before showing it.
 */
public class PlaylistDialog extends DialogFragment {
    PlaylistDialog$PlaylistDialogListener listener;
    final ArrayList playlists = new ArrayList();
    PlaylistDialog$PlayListAdapter adapter;

    public void setListener(PlaylistDialog$PlaylistDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given names into the final list the adapter reads, so later changes to the
     * caller's list do not reach the dialog.
     */
    public void setPlaylists(ArrayList playlists) {
        this.playlists.clear();
        this.playlists.addAll(playlists);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_playlists, null);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // The adapter reads this dialog's playlists on every call, so setPlaylists before showing
        // decides what is listed.
        adapter = new PlaylistDialog$PlayListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View itemView, int pos, long id) {
                if (listener != null) {
                    // The id comes from the adapter, which looks it up by name, so position and
                    // name always refer to the same entry.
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
        View playlist = view.findViewById(R.id.playlist);
        // The playlist section is hidden when there are no names, leaving only the new-playlist
        // action.
        if (playlists.isEmpty()) {
            playlist.setVisibility(View.GONE);
        } else {
            playlist.setVisibility(View.VISIBLE);
        }

        // The cancel label sits on the positive button; it still reports onCancel to the listener.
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
}
