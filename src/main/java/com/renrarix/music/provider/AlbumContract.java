package com.renrarix.music.provider;

import android.net.Uri;

/**
 * One row per album of the track table.
 */
public class AlbumContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.music/albums");
}
