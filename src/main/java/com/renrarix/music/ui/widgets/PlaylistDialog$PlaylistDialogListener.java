package com.renrarix.music.ui.widgets;

import android.support.v4.app.DialogFragment;

/**
 * Callbacks for the playlist dialog; each passes the dialog so the host can dismiss it.
 */
public abstract interface PlaylistDialog$PlaylistDialogListener {
    public abstract void onCancel(DialogFragment dialog);

    /**
     * playlistId is whatever the adapter's name lookup returns for that name.
     */
    public abstract void onPlaylistSelected(DialogFragment dialog, long playlistId, String name);

    public abstract void onNewPlaylist(DialogFragment dialog);
}
