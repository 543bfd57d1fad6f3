/*
 * Opens SubsetOfAlbumsActivity with a MediaPacket extra over the library prepared by
 * MusicHost.library(). The tests check the album grid, its cover loading, and the packets the
 * screen hands to the track, search and album screens. open() builds and sets up the activity,
 * then idles until rows or the empty view appear, because the grid fills after setup. Every test
 * that reads the grid must call it first. nextPacket() reads the most recent started intent from
 * the shadow, so each navigation step is checked right after its click.
 */
package com.renrarix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.music.MusicHost;
import com.renrarix.music.R;
import com.renrarix.music.util.MediaPacket;
import com.renrarix.music.util.MediaTypes.MediaCategory;
import com.renrarix.music.util.PlaybackQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubsetOfAlbumsActivityTest {
    /**
     * The artist packet's id is the hash of the artist's name, and packets this screen builds for
     * the artist are expected to carry the same hash.
     */
    private static final MediaPacket LANTERNS = new MediaPacket("The Lanterns".hashCode(), MediaCategory.Artist, "The Lanterns");

    private SubsetOfAlbumsActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        MusicHost.library();
    }

    private void open(MediaPacket packet) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubsetOfAlbumsActivity.class).putExtra("packet", packet);
        activity = Robolectric.buildActivity(SubsetOfAlbumsActivity.class, intent).setup().get();
        grid = (GridView) activity.findViewById(R.id.grid);
        MusicHost.idleUntil(new MusicHost.Condition() {
            public boolean holds() {
                // Either outcome ends the wait. A genre with no albums shows empty_list and never
                // grows the grid, so a wait on getCount() alone would never be satisfied.
                return activity.findViewById(R.id.empty_list).getVisibility() == View.VISIBLE || grid.getCount() > 0;
            }
        });
    }

    /**
     * The screen's class is checked before the packet extra is cast, so a wrong destination fails
     * on the name and not on a cast.
     */
    private MediaPacket nextPacket(Class screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return (MediaPacket) intent.getSerializableExtra("packet");
    }

    @Test
    public void listsAnArtistsAlbumsWithItsCoverAndOpensThem() throws Exception {
        open(LANTERNS);
        assertEquals("The Lanterns", activity.getSupportActionBar().getTitle());
        assertEquals(1, grid.getCount());
        // The all-songs link is GONE here. The performClick below still runs its listener, because
        // performClick does not check visibility.
        assertEquals(View.GONE, activity.findViewById(R.id.goto_all).getVisibility());
        // The cover arrives after the rows. The wait needs the drawable's class to be exactly
        // BitmapDrawable, not a subclass.
        MusicHost.idleUntil(new MusicHost.Condition() {
            public boolean holds() {
                return ((ImageView) activity.findViewById(R.id.image)).getDrawable().getClass() == BitmapDrawable.class;
            }
        });

        // A grid click opens the track screen with an Album packet for that album, subtitled with
        // the artist's name.
        grid.performItemClick(null, 0, 0);
        MediaPacket album = nextPacket(SubsetOfTracksActivity.class);
        assertEquals(1, album.getId());
        assertEquals(MediaCategory.Album, album.getType());
        assertEquals("First Light", album.getTitle());
        assertEquals("The Lanterns", album.getSubtitle());

        // The all-songs link keeps the artist's id and Artist type, with the subtitle "All songs".
        activity.findViewById(R.id.goto_all).performClick();
        MediaPacket all = nextPacket(SubsetOfTracksActivity.class);
        assertEquals(LANTERNS.getId(), all.getId());
        assertEquals(MediaCategory.Artist, all.getType());
        assertEquals("All songs", all.getSubtitle());

        shadowOf(activity).clickMenuItem(R.id.menu_search);
        nextPacket(SearchActivity.class);
        // clickMenuItem returns whether the activity handled the item; the home item must be
        // handled.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
    }

    @Test
    public void aGenreListsItsAlbumsOrSaysItHasNone() throws Exception {
        // This genre packet's id is the hash of the genre name. The Jazz packet below uses the
        // plain id 7, and its grid stays empty.
        open(new MediaPacket("Rock".hashCode(), MediaCategory.Genre, "Rock"));
        assertEquals(1, grid.getCount());
        assertEquals("Stone Road", titleAt(0));

        // Reopening replaces the activity and grid fields, so later reads see the new screen.
        open(new MediaPacket(7, MediaCategory.Genre, "Jazz"));
        assertEquals(0, grid.getCount());
    }

    private String titleAt(int position) {
        // Builds a fresh row from the adapter instead of reading a laid-out child, so it does not
        // depend on the grid having been measured.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void theAlbumPopupQueuesTheAlbumAndGoesToItsArtist() throws Exception {
        open(LANTERNS);
        View row = grid.getAdapter().getView(0, null, grid);
        row.findViewById(R.id.button_overflow).performClick();
        MusicHost.clickPopupItem(R.id.add_to_queue);
        // Queueing the one album adds its two tracks, giving a queue size of 2.
        assertEquals(2, PlaybackQueue.INSTANCE.size());

        row.findViewById(R.id.button_overflow).performClick();
        MusicHost.clickPopupItem(R.id.go_to_artist);
        // Go to artist opens another SubsetOfAlbumsActivity, whose packet id is the hash of the
        // artist's name.
        MediaPacket artist = nextPacket(SubsetOfAlbumsActivity.class);
        assertEquals(LANTERNS.getId(), artist.getId());
        assertEquals("The Lanterns", artist.getTitle());
    }
}
