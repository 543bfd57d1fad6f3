/*
 * Starts the library scan service the way Android would, waits until it stops itself, then counts
 * the rows that each library content provider returns. It also checks that a second, direct call
 * to syncMediaLibrary keeps the cover files stored for every track. Finally it checks that artwork
 * is then reported as synced. The helpers query through the application's content resolver and
 * close each cursor they open.
 */
package com.renrarix.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.renrarix.music.MusicHost;
import com.renrarix.music.provider.AlbumContract;
import com.renrarix.music.provider.ArtistProvider;
import com.renrarix.music.provider.FolderProvider;
import com.renrarix.music.provider.GenreContract;
import com.renrarix.music.provider.MediaStoreUris;
import com.renrarix.music.util.ArtLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MetaSyncServiceTest {
    @Test
    public void scanFillsTheLibraryWithItsCoversAndStops() throws Exception {
        MusicHost.testDevice();
        final MetaSyncService service = Robolectric.buildService(MetaSyncService.class).create().get();
        // A null intent, no flags and start id 1. A foreground notification must already be posted
        // right after this call, before the scan ends.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);
        // The service stopping itself marks the end of the scan; the counts below are only read
        // after that.
        MusicHost.idleUntil(new MusicHost.Condition() {
            public boolean holds() {
                return shadowOf(service).isStoppedBySelf();
            }
        });

        // Three tracks across two albums, two artists and two genres, all in one folder. Two of
        // the tracks are Pop.
        assertEquals(3, count(MediaStoreUris.CONTENT_URI, null));
        assertEquals(2, count(AlbumContract.CONTENT_URI, null));
        assertEquals(2, count(ArtistProvider.CONTENT_URI, null));
        assertEquals(2, count(GenreContract.CONTENT_URI, null));
        assertEquals(1, count(FolderProvider.CONTENT_URI, null));
        assertEquals(2, count(MediaStoreUris.CONTENT_URI, "genre='Pop'"));
        // A rescan of the library keeps each track's stored covers.
        MetaSyncService.syncMediaLibrary();
        // Each of the three artwork columns must name an existing file, for every track row.
        Cursor cursor = resolver().query(MediaStoreUris.CONTENT_URI,
                new String[] { "artist_artwork", "genre_artwork", "folder_artwork" }, null, null, null);
        while (cursor.moveToNext()) {
            for (int column = 0; column < 3; column++) {
                assertTrue(new File(cursor.getString(column)).isFile());
            }
        }
        cursor.close();
        assertTrue(ArtLoader.isArtworkSynced(service));
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Counts matching rows by querying only _id; a null selection counts all rows.
     */
    private static int count(Uri uri, String selection) {
        Cursor cursor = resolver().query(uri, new String[] { "_id" }, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
