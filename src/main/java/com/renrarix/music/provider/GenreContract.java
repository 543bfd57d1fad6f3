package com.renrarix.music.provider;

import android.net.Uri;

/**
 * One row per genre of the track table.
 */
public class GenreContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.music/genres");
}
