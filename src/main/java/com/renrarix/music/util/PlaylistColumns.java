/*
 * Projection for playlist queries: the row id and the playlist name.
 */
package com.renrarix.music.util;

import android.provider.MediaStore;

public interface PlaylistColumns {
     String[] PLAYLIST_COLUMNS = { MediaStore.Audio.Playlists._ID,
                            MediaStore.Audio.PlaylistsColumns.NAME };
}
