/*
 * Projection for the app's track provider; fillSongInfo reads by position, so the order of these
 * names must match its indexes.
 */
package com.renrarix.music.util;

public interface TrackColumns {
    String[] TRACK_COLUMNS = {
            "_id",
            "title",
            "artwork",
            "media_store_id",
            "artist",
            "artist_id",
            "album",
            "album_id",
            "data",
            "genre",
            "genre_id",
            "folder_id",
            "directory",
            "folder",
            "folder_artwork",
            "genre_artwork",
            "artist_artwork",
            "track"
    };
}
