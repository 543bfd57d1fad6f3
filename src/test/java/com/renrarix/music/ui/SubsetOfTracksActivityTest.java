/*
 * Drives SubsetOfTracksActivity over the library from MusicHost.library(), keeping the returned
 * service to check playback. The tests cover an album, an empty folder list and a playlist written
 * into the media store. The list puts a header at adapter position 0 and one row per track after
 * it, so counts are tracks + 1 and row(i) reads position i + 1. open() only builds the screen;
 * waitForRows then idles until the rows match. PlaybackQueue.INSTANCE is a singleton, read
 * directly after each click.
 */
package com.renrarix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.music.MusicHost;
import com.renrarix.music.R;
import com.renrarix.music.service.MediaPlaybackService;
import com.renrarix.music.util.MediaPacket;
import com.renrarix.music.util.MediaTypes.MediaCategory;
import com.renrarix.music.util.PlaybackQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubsetOfTracksActivityTest {
    private final PlaybackQueue queue = PlaybackQueue.INSTANCE;
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private MediaPlaybackService service;
    private SubsetOfTracksActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        service = MusicHost.library();
    }

    private void open(MediaPacket packet) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubsetOfTracksActivity.class).putExtra("packet", packet);
        activity = Robolectric.buildActivity(SubsetOfTracksActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(android.R.id.list);
    }

    private void waitForRows(final int tracks, final String first) throws Exception {
        MusicHost.idleUntil(new MusicHost.Condition() {
            public boolean holds() {
                // Checking the first title as well as the count also waits out a reorder, which
                // leaves the count unchanged.
                return list.getCount() == tracks + 1 && first.equals(text(row(0), R.id.title));
            }
        });
    }

    /** The list's row for a track, the header left out. */
    private View row(int track) {
        return list.getAdapter().getView(track + 1, null, list);
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the id's view is not a TextView, and NullPointerException
        // if the view lacks that id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void withShuffleOnItsCoverPlaysTheAlbumBeforeTheRowsHaveLoaded() {
        // With shuffle on, the cover tap must queue the album from the packet alone, because no
        // rows exist yet. The queue ends up with the album's two tracks.
        queue.toggleShuffle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubsetOfTracksActivity.class)
                .putExtra("packet", new MediaPacket(1, MediaCategory.Album, "First Light", "The Lanterns"));
        // Created only: the service is bound, the rows' loader not yet started.
        activity = Robolectric.buildActivity(SubsetOfTracksActivity.class, intent).create().get();
        // Idling runs the work posted to the main thread during create before the cover is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.image).performClick();
        assertEquals(2, queue.size());
    }

    @Test
    public void showsAnAlbumAndPlaysItFromATappedRowOrItsCover() throws Exception {
        open(new MediaPacket(1, MediaCategory.Album, "First Light", "The Lanterns"));
        waitForRows(2, "Morning Light");
        assertEquals("Evening Tide", text(row(1), R.id.title));
        // findViewById on the whole list finds the header's views first, because the header is the
        // list's first child.
        assertEquals("First Light", text(list, R.id.title));
        assertEquals("The Lanterns", text(list, R.id.subtitle));
        assertEquals("2 tracks", text(list, R.id.subsubtitle));

        // Position 2 is the second track, Evening Tide, since position 0 is the header. Tapping it
        // queues both album tracks and starts playing at the tapped one.
        list.performItemClick(null, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, queue.size());
        assertEquals("Evening Tide", queue.getCurrentTitle());
        assertTrue(service.isPlaying());
        // Only the playing row is activated.
        assertTrue(row(1).isActivated());
        assertFalse(row(0).isActivated());

        // With shuffle off, the header cover plays from the first track, Morning Light. After
        // toggleShuffle, the cover still queues both tracks and keeps playback running.
        list.findViewById(R.id.image).performClick();
        assertEquals("Morning Light", queue.getCurrentTitle());
        queue.toggleShuffle();
        list.findViewById(R.id.image).performClick();
        assertEquals(2, queue.size());
        assertTrue(service.isPlaying());

        // The header's overflow menu offers go to artist; the artist packet's id is the hash of
        // the artist's name.
        list.findViewById(R.id.button_overflow).performClick();
        MusicHost.clickPopupItem(R.id.go_to_artist);
        MediaPacket artist = (MediaPacket) shadowOf(activity).getNextStartedActivity().getSerializableExtra("packet");
        assertEquals("The Lanterns".hashCode(), artist.getId());
        assertEquals("The Lanterns", artist.getTitle());
    }

    @Test
    public void anEmptySubsetSaysSoAndCloses() throws Exception {
        // A FolderList with id 7 yields no tracks. The test idles until the screen finishes, then
        // reads the toast it showed.
        open(new MediaPacket(7, MediaCategory.FolderList, "Nothing"));
        MusicHost.idleUntil(new MusicHost.Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        assertEquals("This playlist is empty", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the playlist "Road trip" of all three tracks: "Evening Tide", "Morning Light", "Stone Road". */
    private void openPlaylist() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Road trip");
        // The insert returns the new playlist's URI. Its last path segment is the id used for both
        // the members URI and the packet.
        long id = Long.parseLong(resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        // Media-store ids: 1 "Evening Tide", 2 "Morning Light", 3 "Stone Road".
        for (int i = 0; i < 3; i++) {
            values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, i + 1);
            // PLAY_ORDER 0, 1, 2 follows ids 1, 2, 3, so Evening Tide comes first.
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
            resolver.insert(members, values);
        }
        open(new MediaPacket(id, MediaCategory.Playlist, "Road trip", "My playlist"));
        waitForRows(3, "Evening Tide");
    }

    @Test
    public void aPlaylistRowsGoToArtistListsTheArtistsAlbums() throws Exception {
        openPlaylist();
        // row(0) is the first track, Evening Tide, not the header.
        row(0).findViewById(R.id.button_overflow).performClick();
        MusicHost.clickPopupItem(R.id.go_to_artist);
        // The intent the popup started is used to build the artist screen itself, so the packet is
        // checked by how that screen uses it.
        final SubsetOfAlbumsActivity artist = Robolectric.buildActivity(SubsetOfAlbumsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final GridView grid = (GridView) artist.findViewById(R.id.grid);
        MusicHost.idleUntil(new MusicHost.Condition() {
            public boolean holds() {
                // An empty result shows empty_list instead of filling the grid, so either outcome
                // ends the wait.
                return grid.getCount() > 0 || artist.findViewById(R.id.empty_list).getVisibility() == View.VISIBLE;
            }
        });
        // The Lanterns have one album, First Light.
        assertEquals(1, grid.getCount());
        assertEquals("First Light", text(grid.getAdapter().getView(0, null, grid), R.id.title));
    }

    @Test
    public void aPlaylistIsReorderedByDragLosesRemovedTracksAndIsDeleted() throws Exception {
        openPlaylist();
        // Playlist rows show a drag handle.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.drag_handle).getVisibility());

        // drop(0, 2) moves the first track to the end: Evening Tide, Morning Light, Stone Road
        // becomes Morning Light, Stone Road, Evening Tide.
        activity.drop(0, 2);
        waitForRows(3, "Morning Light");
        assertEquals("Stone Road", text(row(1), R.id.title));
        assertEquals("Evening Tide", text(row(2), R.id.title));
        // remove(1) drops the track that is now second, Stone Road, leaving two rows.
        activity.remove(1);
        waitForRows(2, "Morning Light");
        assertEquals("Evening Tide", text(row(1), R.id.title));

        // The header's overflow deletes the whole playlist, so the media store is left with no
        // playlists.
        list.findViewById(R.id.button_overflow).performClick();
        MusicHost.clickPopupItem(R.id.delete_playlist);
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        // The screen finishes some time after the delete, so the test idles for it.
        MusicHost.idleUntil(new MusicHost.Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
    }
}
