package com.renrarix.music.provider;

import android.net.Uri;

/**
 * The saved play queue: rows of media_store_id and playlist_index, read back joined with the track table.
 */
public class PlaylistUris {
    public static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.music/queue");
}
