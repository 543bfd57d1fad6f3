package com.renrarix.music.provider;

import android.net.Uri;

/**
 * One row per folder of the track table.
 */
public class FolderProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.music/folders");
}
