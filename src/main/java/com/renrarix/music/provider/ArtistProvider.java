package com.renrarix.music.provider;

import android.net.Uri;

/**
 * One row per artist of the track table.
 */
public class ArtistProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.music/artists");
}
