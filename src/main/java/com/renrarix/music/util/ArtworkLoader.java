/*
 * Starts background art loads for image views and builds the grid art they show. A display call
 * looks at the view's current drawable. If that drawable carries a task for the same id, nothing
 * happens. If the task is for another id, it is cancelled. Then the placeholder is set with the
 * new task attached, and the task runs on a shared pool of three threads. The tasks call back into
 * loadPlaylistArt, loadAlbumArt and buildSelection, which collect up to four distinct art paths
 * from a cursor and pass them to AlbumArt.createGridArt.
 */
package com.renrarix.music.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.renrarix.music.App;
import com.renrarix.music.provider.AlbumContract;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ArtworkLoader {

    public static void displayArt(Context context, long id, ImageView ivw, MediaPacket packet, Bitmap placeholder) {
        ArtworkTask task = new ArtworkTask(ivw, packet, id);
        showIfCurrent(context, id, task, ivw, placeholder);
    }

    public static void displayFramedArt(Context context, long id, ImageView ivw, MediaPacket packet, Bitmap placeholder) {
        ArtworkTask task = new FramedArtworkTask(ivw, packet, id);
        showIfCurrent(context, id, task, ivw, placeholder);
    }

    private static void showIfCurrent(Context context, long id, ArtworkTask task, ImageView ivw, Bitmap placeholder) {
        if (shouldLoad(id, ivw)) {
            // The task is attached to the placeholder before it starts, so a later call on the
            // same view can find it through taskOf.
            ivw.setImageDrawable(new ArtworkDrawable(context.getResources(), placeholder, task));
            executeTask(task);
        }
    }

    private static void executeTask(ArtworkTask task) {
        // From Honeycomb on, the task runs on the shared pool of three threads; on older versions
        // plain execute() is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(executor);
        else task.execute();
    }

    // Cancels a pending load for another id; returns false if the same id is already loading
    private static boolean shouldLoad(long id, ImageView ivw) {
        ArtworkTask prev = taskOf(ivw);
        if (prev != null) {
            if (prev.id != id) {
                prev.cancel(true);
            } else return false;
        }
        return true;
    }

    private static ArtworkTask taskOf(ImageView ivw) {
        if (ivw != null) {
            Drawable d = ivw.getDrawable();
            if (d instanceof ArtworkDrawable) return ((ArtworkDrawable) d).getTask();
        }
        return null;
    }

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);


    static Bitmap loadPlaylistArt(Context context, long id) throws ImageLoadException {
        Cursor c = MediaQueries.query(context, MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                PlaylistMemberColumns.PLAYLIST_MEMBER_COLUMNS, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        // Column 4 of the member projection is read as the id passed to ArtLoader.getAlbumArtUri.
        String[] paths = collectPaths(c, 4);
        if (c != null) c.close();
        return AlbumArt.createGridArt(context, paths);
    }

    private static int maxPaths = 4;

    static Bitmap loadAlbumArt(Context context, String selection) throws ImageLoadException {
        Cursor cursor = MediaQueries.query(context, AlbumContract.CONTENT_URI, TrackColumns.TRACK_COLUMNS,
                selection, null, "album");
        String[] paths = collectPaths(cursor, 7);
        if (cursor != null) cursor.close();
        return AlbumArt.createGridArt(context, paths);
    }

    /**
     * Walks the cursor and keeps each path that ArtLoader.hasArt accepts. The HashSet drops
     * duplicates, so four rows with the same id give one path, and the scan stops once maxPaths
     * distinct paths are found. A null or empty cursor gives an empty array.
     */
    private static String[] collectPaths(Cursor cursor, int columnIndex) {
        HashSet set = new HashSet();
        if (cursor != null && cursor.moveToFirst()) {
            do {
				long id = cursor.getLong(columnIndex);
                String path = ArtLoader.getAlbumArtUri(id);
                if (ArtLoader.hasArt(App.getInstance(), path))
                    set.add(path);
                //if we have already found the required number of art files, stop scanning
                if (set.size() >= maxPaths) break;
            } while (cursor.moveToNext());
            cursor.close();
        }
        return (String[]) set.toArray(new String[set.size()]);
    }


    /**
     * Genre, FolderList and Artist packets become an equality filter on their id; for example, an
     * Artist with id 12 gives "artist_id=12". Every other type leaves the selection null.
     */
    static String buildSelection(MediaPacket container) {
        String selection = null;
        switch (container.getType()) {
            case Genre:
                selection = "genre_id=" + container.getId();
                break;
			case FolderList:
				selection = "folder_id=" + container.getId();
				break;
			case Artist:
				selection = "artist_id=" + container.getId();
        }

        return selection;
    }



}
