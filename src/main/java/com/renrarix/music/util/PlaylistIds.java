package com.renrarix.music.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.renrarix.music.ui.widgets.EditTextDialog;
import com.renrarix.music.ui.widgets.PlaylistDialog;

import java.util.ArrayList;

/**
 * The media store's playlists: adding tracks to one the user picks or names, saving tracks as a
 * new playlist, looking one up by name and deleting one.
 */
public class PlaylistIds {

    /** Lets the user pick a playlist, or name a new one, and adds the tracks to it. */
    public static void showAddToPlaylist(Context context, FragmentManager fragmentManager, long[] trackIds) {
        ArrayList names = new ArrayList();
        Cursor cursor = MediaQueries.query(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                PlaylistColumns.PLAYLIST_COLUMNS, null, null, MediaStore.Audio.PlaylistsColumns.NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(1));
            }
            cursor.close();
        }
        PlaylistDialog dialog = new PlaylistDialog();
        dialog.setPlaylists(names);
        dialog.setListener(new AddToPlaylistListener(context, fragmentManager, trackIds));
        dialog.show(fragmentManager, "playlists");
    }

    /** Asks for a name and saves the tracks, in their order, as a new playlist. */
    public static void saveAsPlaylist(Context context, FragmentManager fragmentManager, long[] trackIds) {
        EditTextDialog dialog = new EditTextDialog();
        dialog.setListener(new AddToPlaylistListener(context, fragmentManager, trackIds));
        dialog.show(fragmentManager, "playlist_name");
    }

    /** The id of the playlist with this name, or -1 when there is none. */
    public static long getPlaylistId(Context context, String name) {
        long id = -1;
        Cursor cursor = MediaQueries.query(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                PlaylistColumns.PLAYLIST_COLUMNS, MediaStore.Audio.PlaylistsColumns.NAME + " = ?",
                new String[] { name }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    /** Deletes the playlist with this id; the name is the one shown to the user. */
    public static void deletePlaylist(Context context, String name, long playlistId) {
        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + " = ?", new String[] { String.valueOf(playlistId) });
    }

    /** Adds the tracks after the playlist's last member, in the given order. */
    static void addToPlaylist(Context context, long playlistId, long[] trackIds) {
        ContentResolver resolver = context.getContentResolver();
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        int order = 0;
        Cursor cursor = MediaQueries.query(context, members,
                new String[] { MediaStore.Audio.Playlists.Members.PLAY_ORDER }, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                order = cursor.getInt(0) + 1;
            }
            cursor.close();
        }
        for (long trackId : trackIds) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, trackId);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order++);
            resolver.insert(members, values);
        }
    }

    /** Creates a playlist with this name and returns its id, or -1 when it could not. */
    static long createPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.PlaylistsColumns.NAME, name);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        return uri == null ? -1 : Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Follows the playlist dialogs: a picked playlist gets the tracks; "new playlist" asks for a
     * name, and the named playlist is created with the tracks.
     */
    static class AddToPlaylistListener implements PlaylistDialog.PlaylistDialogListener,
            EditTextDialog.EditTextDialogListener {
        private final Context context;
        private final FragmentManager fragmentManager;
        private final long[] trackIds;

        AddToPlaylistListener(Context context, FragmentManager fragmentManager, long[] trackIds) {
            this.context = context;
            this.fragmentManager = fragmentManager;
            this.trackIds = trackIds;
        }

        @Override
        public void onCancel(DialogFragment dialog) {
            dialog.dismiss();
        }

        @Override
        public void onPlaylistSelected(DialogFragment dialog, long playlistId, String name) {
            addToPlaylist(context, playlistId, trackIds);
            dialog.dismiss();
        }

        @Override
        public void onNewPlaylist(DialogFragment dialog) {
            dialog.dismiss();
            EditTextDialog nameDialog = new EditTextDialog();
            nameDialog.setListener(this);
            nameDialog.show(fragmentManager, "playlist_name");
        }

        @Override
        public void onTextEntered(DialogFragment dialog, String name) {
            dialog.dismiss();
            if (name != null && !name.isEmpty()) {
                long playlistId = createPlaylist(context, name);
                if (playlistId >= 0) {
                    addToPlaylist(context, playlistId, trackIds);
                }
            }
        }
    }
}
