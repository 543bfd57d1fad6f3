package com.renrarix.music.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.renrarix.music.R;
import com.renrarix.music.provider.MediaStoreUris;
import com.renrarix.music.service.IMusicPlayerService;

import java.io.File;

/**
 * Static helpers for MediaStore queries and for deleting tracks from the media store, the app's
 * own provider and storage.
 */
public class MusicUtils {
	private static final long[] emptyLongs = new long[0];

    /**
     * Same as queryWithLimit with a limit of 0, so no limit is applied.
     */
    public static Cursor query(Context context, Uri uri,
                               String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        return queryWithLimit(context, uri, projection, selection,
                selectionArgs, sortOrder, 0);
    }

    // A limit of 0 or less means no limit
    public static Cursor queryWithLimit(Context context, Uri uri,
                                        String[] projection, String selection,
                                        String[] selectionArgs, String sortOrder, int limit) {
        // Stays null when the resolver is missing or the query throws, so callers must handle a
        // null cursor.
        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }
            if (limit > 0) {
                // A limit of 50 adds "?limit=50" to the uri, and only providers that read that
                // parameter apply it.
                uri = uri.buildUpon().appendQueryParameter("limit", "" + limit)
                        .build();
            }
            c = resolver.query(uri, projection, selection, selectionArgs,
                    sortOrder);
        } catch (UnsupportedOperationException u) {
        } catch (RuntimeException ex) {
        }
        return c;
    }

    public static void deleteTracks(Context context, IMusicPlayerService playbackService, long[] list) {
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.ALBUM_ID
        };
        // Ids [3, 7, 9] give the clause "_id IN (3,7,9)".
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media._ID + " IN (");
        for (int i = 0; i < list.length; i++) {
            where.append(list[i]);
            if (i < list.length - 1) {
                where.append(",");
            }
        }
        where.append(")");
        // The file paths are read before the rows are deleted, because after that the media
        // store no longer has them.
        Cursor c = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where.toString(), null, null);

        Log.i("TAG", "Gonna delete some tracks: " + where.toString());

        if (c != null) {

            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String name = c.getString(1);
                    playbackService.removeAllByPath(name);
                    c.moveToNext();
                }
            } catch (RemoteException ex) {
            }

            // Remove selected tracks from the database
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where.toString(), null);


            // Remove db entry if any
            for (long id : list) {
                deleteTrackFromStore(context, id);
            }
            // Remove files from card


            c.moveToFirst();
            // Each row is handled even when its file cannot be deleted.
            while (!c.isAfterLast()) {
                String name = c.getString(1);
                File f = new File(name);
                try {  // File.delete can throw a security exception
                    if (!f.delete()) {
                        Log.e("MusicUtils", "Failed to delete file " + name);
                    }
                    // The cursor advances in both branches, or a SecurityException would make the
                    // loop repeat the same row forever.
                    c.moveToNext();
                } catch (SecurityException ex) {
                    c.moveToNext();
                }
            }

            // The cursor is kept open until here because removing the files still reads paths from it.
            c.close();
        }
        // The count is the number of ids requested, not the number of rows or files actually
        // removed.
        String message = context.getResources().getQuantityString(
                R.plurals.NNNtracksdeleted, list.length, list.length);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        // We deleted a number of tracks, which could affect any number of things
        // in the media content domain, so update everything.
        context.getContentResolver().notifyChange(Uri.parse("content://media"), null);

    }

    /**
     * Removes the app provider's rows that point at this media store id, which can be zero rows.
     */
    private static void deleteTrackFromStore(Context context, long id) {
        int rows = context.getContentResolver().delete(
                MediaStoreUris.CONTENT_URI,
                "media_store_id=" + id, null);
        Log.i("DB", "Deleted " + rows + " rows");
    }


}
