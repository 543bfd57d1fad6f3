/*
 * Projection for playlist member queries; it includes AUDIO_ID, the column readTrackIds looks for
 * first, while _ID here is the member row's own id.
 */
package com.renrarix.music.util;

import android.provider.MediaStore;

public interface PlaylistMemberColumns {
    String[] PLAYLIST_MEMBER_COLUMNS = {
            MediaStore.Audio.Playlists.Members._ID,
            MediaStore.Audio.Playlists.Members.TITLE,
            MediaStore.Audio.Playlists.Members.ARTIST,
            MediaStore.Audio.Playlists.Members.ARTIST_ID,
            MediaStore.Audio.Playlists.Members.ALBUM_ID,
            MediaStore.Audio.Playlists.Members.DATA,
            MediaStore.Audio.Playlists.Members.AUDIO_ID,
            MediaStore.Audio.Playlists.Members.ALBUM
    };
}
