/*
 * Builds cover images for artists, genres and folders in the background, saves each as a JPEG in
 * an "images" cache folder, and stores each file's path in the app database. syncArtwork first
 * syncs the media library, then walks the artwork map in sorted key order. For each bitmap it
 * builds, it queues one update operation and publishes a percent to the service's foreground
 * notification. All updates are applied in one batch at the end, then item counts and elapsed time
 * are reported and artwork is marked as synced. onPostExecute then leaves the foreground state and
 * stops the service.
 */
package com.renrarix.music.service;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.model.MediaKey;
import com.renrarix.music.provider.MediaStoreUris;
import com.renrarix.music.util.AlbumArt;
import com.renrarix.music.util.ArtLoader;
import com.renrarix.music.util.ErrorLogger;
import com.renrarix.music.util.LibraryStats;
import com.renrarix.music.util.MediaTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Keeps the owning service so progress and completion can reach its notificationBuilder,
 * notificationId and lastStartId.
 */
class ArtworkSyncTask extends AsyncTask<Void, ProgressInfo, Void> {

    final MetaSyncService service;

    ArtworkSyncTask(MetaSyncService service) {
        this.service = service;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The varargs are passed through but syncArtwork never reads them; the result is always
        // null because all output goes to disk and the database.
        return syncArtwork(params);
    }

    @Override
    protected void onPostExecute(Void ignored) {
        // Runs on the main thread after syncArtwork returns, also when items or the batch failed,
        // because those errors are caught inside syncArtwork.
        stopSync(ignored);
    }

    @Override
    protected void onProgressUpdate(ProgressInfo... values) {
        // Runs on the main thread once per publishProgress call; only the first ProgressInfo in
        // the array is used.
        updateNotification(values);
    }

    // show sync progress on the foreground notification
    protected void updateNotification(ProgressInfo... values) {
        // Below API level 14 no progress is shown and the notification is left as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            service.notificationBuilder.setProgress(100, values[0].percent, false);
            // Calling startForeground again with the same id replaces the posted notification with
            // the rebuilt one.
            service.startForeground(service.notificationId, service.notificationBuilder.build());
        }
    }

    protected void stopSync(Void ignored) {
        // stop foreground service.
        service.stopForeground(true);
        // Passing lastStartId stops the service only if no newer start request has arrived since
        // that id.
        service.stopSelf(service.lastStartId);
    }

    protected Void syncArtwork(Void... params) {
        // The library sync runs before the artwork map is built and before startTime is taken, so
        // its duration is not part of the reported sync time.
        MetaSyncService.syncMediaLibrary();

        // reset start time to current time
        // to measure actual artwork sync time
        long startTime = System.currentTimeMillis();

        // get device covers folder
        final File coverRoot = ArtLoader.getCacheDir(App.getContext(), "images");

        // prepare covers folder
        if (!coverRoot.exists()) {
            // mkdir creates only the last folder in the path, so the parent cache directory must
            // already exist.
            coverRoot.mkdir();
        }

        // get artwork map
        HashMap<MediaKey, HashSet<String>> artworkMap = MetaSyncService.buildArtworkMap();

        // sort keys
        ArrayList<MediaKey> keys = new ArrayList<MediaKey>();
        keys.addAll(artworkMap.keySet());
        // Sorting fixes the processing order, which sets both the order of operations in the batch
        // and the order of progress percentages.
        Collections.sort(keys, new ArtworkComparator());

        // get content provider operations
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // for each element in keys
        for (int i = 0; i < keys.size(); i++) {
            // get current key
            MediaKey key = keys.get(i);

            // get file paths
            HashSet<String> filePathsSet = artworkMap.get(key);
            // The HashSet has already removed duplicate paths before the array is handed to the
            // AlbumArt helpers.
            String[] filePaths = filePathsSet.toArray(new String[filePathsSet.size()]);

            // skip keys without paths
            if (filePaths == null || filePaths.length == 0) {
                // toArray on a set does not return null here, so in practice only an empty set is
                // skipped, and that key gets neither a cover nor a database update.
                continue;
            }

            // This outer catch keeps one bad entry, such as a failure while saving the bitmap,
            // from ending the loop over the remaining keys.
            try {
                // configure cover name
                String hashKey = "" + key.hashCode();
                // The name depends only on the key's hashCode, so the same key maps to the same
                // file on every run and a rerun overwrites the earlier cover in place.
                hashKey = MetaSyncService.toSafeFileName(hashKey);
                String coverName = hashKey + ".jpg";

                // try to create a bitmap;
                Bitmap art = null;

                // get category of element
                MediaTypes.MediaCategory category = MediaTypes.MediaCategory.fromValue(key.type);

                // decide cover path
                File realPath = new File(coverRoot.getAbsolutePath(), coverName);

                // define path
                key.label = realPath.getAbsolutePath();

                // prepare update
                ContentProviderOperation.Builder updateOp = ContentProviderOperation.newUpdate(MediaStoreUris.CONTENT_URI);

                // Holds any error thrown while building the bitmap, so it can be reported only
                // when no bitmap came out.
                Throwable exception;
                // OutOfMemoryError is caught along with Exception, so running out of memory on one
                // cover skips only that key instead of ending the background thread.
                try {
                    // decide process
                    switch (category) {
                        // Artist and Genre both combine images through createStackedArt and differ
                        // only in the selection and artwork columns; the selection is plain text,
                        // so a key.id of 7 gives "artist_id=7".
                        case Artist:
                            // get artwork
                            art = AlbumArt.createStackedArt(App.getContext(), filePaths);

                            // build artist ops (update artist on app db)
                            updateOp
                                    .withSelection("artist_id=" + key.id, null)
                                    .withValue("artist_artwork", key.label);

                            break;
                        case Genre:
                            // get artwork
                            art = AlbumArt.createStackedArt(App.getContext(), filePaths);

                            // build genre ops (update genre on app db)
                            updateOp
                                    .withSelection("genre_id=" + key.id, null)
                                    .withValue("genre_artwork", key.label);

                            break;
                        // Folder covers go through createStackedCover instead, with the same paths
                        // array.
                        case FolderList:
                            // get artwork
                            art = AlbumArt.createStackedCover(App.getContext(), filePaths);

                            // build folder artwork update operation
                            updateOp
                                    .withSelection("folder_id=" + key.id, null)
                                    .withValue("folder_artwork", key.label);

                            break;
                        // Other categories, Album among them since it has no case, leave art null,
                        // so no operation is queued and nothing is logged because exception stays
                        // null.
                        default:
                            art = null;
                            break;
                    }
                    exception = null;
                } catch (Exception | OutOfMemoryError error) {
                    exception = error;
                }

                // validate operation
                if (art == null) {
                    // check exceptions
                    if (exception != null) {
                        // Only real errors are reported; a null bitmap with no error is skipped
                        // silently.
                        Crashlytics.logException(exception);
                    }
                } else {
                    // add build operation
                    ops.add(updateOp.build());

                    // save bitmap
                    MetaSyncService.saveBitmap(art, realPath);

                    // dispose cover bitmap
                    art.recycle();

                    // update notification
                    int prog = i * 100 / keys.size();
                    String msg = App.getInstance().getString(R.string.building_artwork_massage);
                    // The percent uses the index before this item, so it stays below 100; with 40
                    // keys, index 10 gives 10 * 100 / 40 = 25. Progress is published only for keys
                    // that produced a bitmap.
                    publishProgress(
                            new ProgressInfo(prog, msg + " - " + key.path)
                    );
                }
            } catch (Exception ex) {
                // The error is logged and the loop goes on with the next key.
                ErrorLogger.report(ex);
            }
        }

        // Every queued update is applied in one applyBatch call under the "com.renrarix.music"
        // authority. If it throws, the error is logged, the stats below are still reported and
        // artwork is not marked as synced.
        boolean synced = false;
        try {
            // do actual update
            ContentResolver cr = App.getContext().getContentResolver();

            // apply all updates as one batch operation
            cr.applyBatch(
                    "com.renrarix.music",
                    ops);
            synced = true;

            Log.e(MetaSyncService.TAG, "batch complete, DB tables are up to date.");
        } catch (Exception ex) {
            Log.e(MetaSyncService.TAG, ex.toString());
        }

        // delta covers bitmap building, file saving and the batch, but not syncMediaLibrary,
        // because startTime was taken after it.
        long delta = System.currentTimeMillis() - startTime;

        // save and report stats of files
        int artistCount = MetaSyncService.countItems(MediaTypes.MediaCategory.Artist);
        int albumCount = MetaSyncService.countItems(MediaTypes.MediaCategory.Album);
        int genreCount = MetaSyncService.countItems(MediaTypes.MediaCategory.Genre);

        // Counts are reported whether or not the batch succeeded.
        LibraryStats.reportArtistCount(artistCount);
        LibraryStats.reportGenreCount(genreCount);
        LibraryStats.reportAlbumCount(albumCount);
        LibraryStats.reportFileSync(delta);

        // The synced flag is set even when some items failed, but not when the batch failed, so
        // the next start syncs again.
        ArtLoader.setArtworkSynced(service, synced);

        // log stats
        Log.i(MetaSyncService.TAG, "File sync Time (msec): " + delta);
        Log.i(MetaSyncService.TAG, "Genre Count: " + genreCount);
        Log.i(MetaSyncService.TAG, "Artist Count: " + artistCount);
        Log.i(MetaSyncService.TAG, "Album Count: " + albumCount);

        return null;
    }
}
