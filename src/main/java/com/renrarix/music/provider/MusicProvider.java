/*
 * Serves the app's SQLite database as a content provider. The matcher turns each URI into a code:
 * code 0 reads plain track rows, codes 1 to 4 read the track table grouped by the column at that
 * index of GROUP_BY, and the queue code reads the queue view. Writes go only to the track table or
 * to the playlist table behind the queue view. Every write notifies the root URI, which every
 * query's cursor watches.
 */
package com.renrarix.music.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The app's own database (authority com.renrarix.music): the track table the library scan fills,
 * the album, artist, genre and folder views over it (one row per item, any track column may be
 * selected), and the saved play queue, which reads back with the track columns.
 */
public class MusicProvider extends ContentProvider {
    /**
     * Cursors watch this exact URI and every write notifies it, so any change reloads every list,
     * whatever table it touched.
     */
    private static final Uri ROOT = Uri.parse("content://com.renrarix.music");

    /**
     * Codes 0 to 4 double as indexes into GROUP_BY; the queue code, 5, lies past its end.
     */
    private static final int TRACKS = 0;
    private static final int QUEUE = 5;
    /** The column each view groups the track table by, in the order of the matcher codes. */
    private static final String[] GROUP_BY = { null, "album_id", "artist_id", "genre_id", "folder_id" };

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Paths match exactly, so a URI with an appended id, as insert returns, matches nothing
        // and match throws.
        MATCHER.addURI("com.renrarix.music", "tracks", TRACKS);
        MATCHER.addURI("com.renrarix.music", "albums", 1);
        MATCHER.addURI("com.renrarix.music", "artists", 2);
        MATCHER.addURI("com.renrarix.music", "genres", 3);
        MATCHER.addURI("com.renrarix.music", "folders", 4);
        MATCHER.addURI("com.renrarix.music", "queue", QUEUE);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        SQLiteDatabase db = helper.getReadableDatabase();
        // The queue code is checked first because GROUP_BY[5] would be out of range. Otherwise a
        // null column, for tracks, returns one row per track, and albums groups by album_id so
        // SQLite folds each album's tracks into one row.
        Cursor cursor = code == QUEUE
                ? db.query("queue", projection, selection, selectionArgs, null, null, sortOrder)
                : db.query("tracks", projection, selection, selectionArgs, GROUP_BY[code], null, sortOrder);
        // Every change notifies the root, so library screens reload after a scan or an edit.
        cursor.setNotificationUri(getContext().getContentResolver(), ROOT);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // table throws for the grouped views. SQLiteDatabase.insert returns the new row id, or -1
        // on failure, and that number becomes the last segment of the returned URI.
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        notifyChange();
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        notifyChange();
        return count;
    }

    /** A batch is applied all or nothing. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // super.applyBatch runs each operation through this provider's insert, update or
            // delete, which use the same writable database and so join this transaction. An
            // exception skips setTransactionSuccessful, and endTransaction then rolls every
            // operation back.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /** Only the track table and the saved queue are written; the other views are read-only. */
    private static String table(Uri uri) {
        // The queue URI reads from the queue view but writes to the playlist table under it, as
        // SQLite views cannot be written. Values for it must use playlist's columns,
        // media_store_id and playlist_index.
        int code = match(uri);
        if (code == TRACKS) {
            return "tracks";
        } else if (code == QUEUE) {
            return "playlist";
        }
        throw new UnsupportedOperationException("Read-only URI " + uri);
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ROOT, null);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "music.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE tracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artwork TEXT,"
                    + " media_store_id INTEGER, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER,"
                    + " data TEXT, genre TEXT, genre_id INTEGER, folder_id INTEGER, directory TEXT, folder TEXT,"
                    + " folder_artwork TEXT, genre_artwork TEXT, artist_artwork TEXT, track INTEGER,"
                    + " member_count INTEGER)");
            db.execSQL("CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_store_id INTEGER,"
                    + " playlist_index INTEGER)");
            // The inner join drops playlist rows whose media_store_id has no track row. Each
            // remaining row carries every track column plus playlist_index.
            db.execSQL("CREATE VIEW queue AS SELECT tracks.*, playlist.playlist_index FROM playlist"
                    + " JOIN tracks ON tracks.media_store_id = playlist.media_store_id");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
