package com.renrarix.music.util;

import android.database.Cursor;
import android.provider.MediaStore;

import com.renrarix.music.App;

/**
 * Lookups in the device's media store that the library scan needs.
 */
public class MediaKeyUtils {

    /**
     * The name of the first genre the media store gives the track, or null when it has none.
     */
    public static String getGenre(String path, long mediaStoreId) {
        String genre = null;
        Cursor cursor = MediaQueries.query(App.getContext(),
                MediaStore.Audio.Genres.getContentUriForAudioId("external", (int) mediaStoreId),
                new String[] { MediaStore.Audio.Genres.NAME }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                genre = cursor.getString(0);
            }
            cursor.close();
        }
        return genre;
    }
}
