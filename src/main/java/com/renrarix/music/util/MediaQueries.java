/*
 * Builds the queries the music screens use: CursorLoaders for genres, artists, albums, folders,
 * tracks and playlists, and direct queries that collect the track ids behind a chosen item.
 * queryItems turns a category and id into a selection on the app's track provider, or into a
 * playlist members query; getTrackIds runs it and readTrackIds pulls the ids from whichever id
 * column the cursor has. query wraps the content resolver and turns runtime failures into null,
 * which readTrackIds treats as no tracks.
 */
package com.renrarix.music.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.renrarix.music.App;
import com.renrarix.music.model.TrackInfo;
import com.renrarix.music.provider.AlbumContract;
import com.renrarix.music.provider.ArtistProvider;
import com.renrarix.music.provider.FolderProvider;
import com.renrarix.music.provider.GenreContract;
import com.renrarix.music.provider.MediaStoreUris;
import com.renrarix.music.util.MediaTypes.MediaCategory;

public class MediaQueries {
    private static final String TAG = MediaQueries.class.getSimpleName();

    public static Loader genreLoader(Context context) {
        // Each category loader uses the full track projection on its own provider and sorts by
        // that category's name column.
        return new CursorLoader(context, GenreContract.CONTENT_URI, TrackColumns.TRACK_COLUMNS, null, null, "genre");
    }

    public static Loader artistLoader(Context context) {
        return new CursorLoader(context, ArtistProvider.CONTENT_URI, TrackColumns.TRACK_COLUMNS, null, null, "artist");
    }

    public static Loader albumLoader(Context context) {
        return new CursorLoader(context, AlbumContract.CONTENT_URI, TrackColumns.TRACK_COLUMNS, null, null, "album");
    }

    public static Loader trackLoader(Context context, String selection, String sortOrder) {
        return new CursorLoader(context, MediaStoreUris.CONTENT_URI, TrackColumns.TRACK_COLUMNS, selection, null, sortOrder);
    }

    public static Loader folderLoader(Context context) {
        return new CursorLoader(context, FolderProvider.CONTENT_URI, TrackColumns.TRACK_COLUMNS, null, null, "folder");
    }

    public static Loader playlistLoader(Context context) {
        // Playlists come from the platform media store, sorted by name, with only id and name
        // columns.
        return new CursorLoader(context, android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                PlaylistColumns.PLAYLIST_COLUMNS, null, null, MediaStore.Audio.PlaylistsColumns.NAME);
    }

    public static Loader playlistMembersLoader(Context context, long id) {
        String orderBy = android.provider.MediaStore.Audio.Playlists.Members.PLAY_ORDER;
        // Members are read from the external volume in play order.
        Uri membersUri = android.provider.MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        return new CursorLoader(context, membersUri,
                PlaylistMemberColumns.PLAYLIST_MEMBER_COLUMNS, null, null, orderBy);
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // NullPointerException and UnsupportedOperationException are both RuntimeExceptions, so
        // every branch logs and returns null in the same way.
        try {
            return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (NullPointerException e) {
            Log.d(TAG, e.toString());
            return null;
        } catch (UnsupportedOperationException e2) {
            Log.d(TAG, e2.toString());
            return null;
        } catch (RuntimeException e3) {
            Log.d(TAG, e3.toString());
            return null;
        }
    }

    public static Cursor queryItems(long id, MediaCategory category) {
        String selection = null;
        // Titles sort by default; albums switch to track order below.
        String order = "title";

        switch (category) {
            case Genre:
                selection = "genre_id=" + id;
                break;
            case Artist:
                selection = "artist_id=" + id;
                break;
            case Album:
                selection = "album_id=" + id;
                order = "track";
                break;
            case FolderList:
                selection = "folder_id=" + id;
                break;
            case SingleTrack:
                selection = "media_store_id=" + id;
                break;
            // Track keeps a null selection, so every track is returned sorted by title; so does a
            // category with no case here.
            case Track:
                break;
            // A playlist is read from the media store members table with the member projection, so
            // its cursor carries audio_id instead of media_store_id.
            case Playlist:
                Log.i("", "Getting playlist Cursor");
                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
                return query(App.getContext(), uri,
                        PlaylistMemberColumns.PLAYLIST_MEMBER_COLUMNS, null, null,
                        MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        }

        return query(App.getContext(), MediaStoreUris.CONTENT_URI, TrackColumns.TRACK_COLUMNS, selection, null, order);
    }

    public static long[] getTrackIds(long id, MediaCategory category) {

        // A single track needs no query, since its id is the whole answer.
        if (category == MediaCategory.SingleTrack) {
            return new long[] {
                    id
            };
        } else {
            Cursor cursor = queryItems(id, category);
            long[] trackIds = readTrackIds(cursor);
            // query may return null, which readTrackIds turns into an empty array.
            if (cursor != null) {
                cursor.close();
            }
            return trackIds;
        }
    }

    public static long[] readTrackIds(Cursor cursor) {


        // Stays empty for a null cursor or one with no rows.
        long[] trackIds = new long[0];

        int idColumn;

        if ((cursor != null) && (cursor.moveToFirst())) {
            // Sized from the row count, with one slot filled per row from the first; three rows
            // give an array of three ids.
            trackIds = new long[cursor.getCount()];

            // Playlist member cursors use "audio_id", track cursors use "media_store_id".
            try {
                idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            } catch (IllegalArgumentException e) {
                idColumn = cursor.getColumnIndexOrThrow("media_store_id");
            }
            // The loop stops only when moveToNext fails, leaving the cursor past its last row;
            // closing it stays with the caller.
            for (int j = 0; ; j++) {
                trackIds[j] = cursor.getLong(idColumn);
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }
        Log.d("Utils", "List length = " + trackIds.length);
        return trackIds;
    }

    public static void updateTrackField(Context context, long id, String field, String data) {
        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(field, data);

        // The field name goes into ContentValues as given, and the string is stored for rows
        // matching the media store id.
        String where = "media_store_id=" + id;
        resolver.update(MediaStoreUris.CONTENT_URI, values, where, null);
    }

    public static TrackInfo fillSongInfo(Cursor cursor, TrackInfo info) {
        // Reads by position, so the cursor must use TRACK_COLUMNS order: index 1 is title, 3
        // media_store_id, 8 data, 13 folder; columns 0 and 14 to 17 are not read.
        info.mediaStoreId = cursor.getLong(3);
        info.title = cursor.getString(1);
        info.memberCount = 1;
        info.artwork = cursor.getString(2);
        info.data = cursor.getString(8);
        info.artist = cursor.getString(4);
        info.genre = cursor.getString(9);
        info.album = cursor.getString(6);
        // track is set to 0 instead of read, and memberCount is fixed at 1 for a single song.
        info.track = 0 ;
        info.directory = cursor.getString(12);
        info.artistId = cursor.getLong(5);
        info.albumId = cursor.getLong(7);
        info.genreId = cursor.getLong(10);
        info.folderId = cursor.getLong(11);
        info.folder = cursor.getString(13);
        return info;
    }
}
