package com.renrarix.music.provider;

import android.net.Uri;

/**
 * The app's track table: one row per track of the device's music, written by the library scan.
 */
public class MediaStoreUris {
    public static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.music/tracks");
}
