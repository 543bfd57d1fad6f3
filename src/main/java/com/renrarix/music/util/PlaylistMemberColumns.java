package com.renrarix.music.util;

public interface PlaylistMemberColumns {
    /**
     * Projection for playlist members; readTrackIds finds audio_id in it by name.
     */
    String[] PLAYLIST_MEMBER_COLUMNS = {
            "_id",
            "title",
            "artist",
            "artist_id",
            "album_id",
            "_data",
            "audio_id",
            "album"
    };
}
