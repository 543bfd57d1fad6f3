package com.renrarix.music.util;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;

/**
 * Helpers around album art, the app's caches and its stored flags.
 */
public class ArtLoader {
    private static final String ALBUM_ART_URI = "content://media/external/audio/albumart/";

    /** The media store's cover of an album, as a URI string. */
    public static String getAlbumArtUri(long albumId) {
        return ALBUM_ART_URI + albumId;
    }

    /** Whether the art at this URI can be opened. */
    public static boolean hasArt(Context context, String uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(android.net.Uri.parse(uri));
            closeQuietly(in);
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** A folder of the given name in the app's cache directory; it is not created here. */
    public static File getCacheDir(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    /** Records whether the library scan with its artwork has completed. */
    public static void setArtworkSynced(Context context, boolean synced) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("artwork_synced", synced).commit();
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignore) {
        }
    }
}
