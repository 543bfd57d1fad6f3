/*
 * Tests MainActivity's library screens against a scanned library of three tracks and one playlist
 * named Road trip. Setup inserts the playlist, creates the playback service and starts the
 * activity, then runs the scan the activity asked for and waits until each tab's adapter has its
 * expected count. The tests read titles from the adapters and show tabs in the pager. They also
 * tap rows to check which screen opens with which MediaPacket, add items to the playlist through
 * the overflow menu, and play from the track list.
 */
package com.renrarix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.music.App;
import com.renrarix.music.MusicHost;
import com.renrarix.music.R;
import com.renrarix.music.util.MediaPacket;
import com.renrarix.music.util.MediaTypes.MediaCategory;
import com.renrarix.music.util.MediaTypes.ShuffleMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        MusicHost.testDevice();
        ContentValues playlist = new ContentValues();
        playlist.put("name", "Road trip");
        // The only playlist, later read back as the members of playlist id 1.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist);
        MusicHost.playbackService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app's first start asked for the scan.
        MusicHost.scan(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Polls until all five counts match; reading a tab earlier could see it empty.
        MusicHost.idleUntil(new MusicHost.Condition() {
            public boolean holds() {
                // Each tab's loader delivers on its own thread.
                return activity.createAdapter(MediaCategory.Genre).getCount() == 2
                        && activity.createAdapter(MediaCategory.Artist).getCount() == 2
                        && activity.createAdapter(MediaCategory.Album).getCount() == 2
                        && activity.createAdapter(MediaCategory.Track).getCount() == 3
                        && activity.createAdapter(MediaCategory.Playlist).getCount() == 1;
            }
        });
    }

    /**
     * Joins the adapter's titles with ", " in adapter order, as in "Pop, Rock".
     */
    private String titles(MediaCategory category) {
        TrackCursorAdapter adapter = (TrackCursorAdapter) activity.createAdapter(category);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.append(i > 0 ? ", " : "").append(adapter.getTitleAt(i));
        }
        return titles.toString();
    }

    /** Shows a library tab and returns its list. */
    private AbsListView tab(int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = ((LibraryPagerAdapter) pager.getAdapter()).getItem(position);
        // Tab 3, the tracks, is a list with Android's list id; the other tabs are grids.
        return (AbsListView) fragment.getView().findViewById(position == 3 ? android.R.id.list : R.id.grid);
    }

    /**
     * Clicks a row, checks that the started activity is the expected screen, and returns the
     * MediaPacket sent under the "packet" extra.
     */
    private MediaPacket clickAndGetPacket(AbsListView list, int position, Class screen) {
        ListAdapter adapter = list.getAdapter();
        // getChildAt takes the index of a child on screen, so position must also be a visible row.
        list.performItemClick(list.getChildAt(position), position, adapter.getItemId(position));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return (MediaPacket) next.getSerializableExtra("packet");
    }

    @Test
    public void tabsListTheScannedLibrary() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals("Genres", pager.getAdapter().getPageTitle(0));
        assertEquals("Tracks", pager.getAdapter().getPageTitle(3));
        assertEquals("Pop, Rock", titles(MediaCategory.Genre));
        assertEquals("Iron Valley, The Lanterns", titles(MediaCategory.Artist));
        assertEquals("First Light, Stone Road", titles(MediaCategory.Album));
        assertEquals("Evening Tide, Morning Light, Stone Road", titles(MediaCategory.Track));
        assertEquals("Road trip", titles(MediaCategory.Playlist));
    }

    @Test
    public void tappingAnItemOpensItsScreen() {
        // Row 1 of the genres is Rock, since the titles run Pop, Rock.
        MediaPacket genre = clickAndGetPacket(tab(0), 1, SubsetOfAlbumsActivity.class);
        assertEquals(MediaCategory.Genre, genre.getType());
        assertEquals("Rock", genre.getTitle());
        assertEquals("The Lanterns", clickAndGetPacket(tab(1), 1, SubsetOfAlbumsActivity.class).getTitle());
        // Row 0 of the albums is First Light.
        MediaPacket album = clickAndGetPacket(tab(2), 0, SubsetOfTracksActivity.class);
        assertEquals(MediaCategory.Album, album.getType());
        assertEquals("First Light", album.getTitle());

        activity.findViewById(R.id.drawer_navi_playlists).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView playlists = (AbsListView) activity.findViewById(R.id.grid);
        assertEquals("Road trip", clickAndGetPacket(playlists, 0, SubsetOfTracksActivity.class).getTitle());
        activity.findViewById(R.id.drawer_navi_folders).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPacket folder = clickAndGetPacket((AbsListView) activity.findViewById(R.id.grid), 0, SubsetOfTracksActivity.class);
        // A folder opens the track screen with category FolderList.
        assertEquals(MediaCategory.FolderList, folder.getType());
    }

    /** MORE > Add to playlist on a row of the list, then the dialog's first playlist. */
    private void addToPlaylist(AbsListView list, int row) {
        // Opens the row's overflow menu and picks Add to playlist from the popup.
        list.getChildAt(row).findViewById(R.id.button_overflow).performClick();
        MusicHost.clickPopupItem(R.id.add_to_playlist);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // Runs what the dialog choice posted on the main looper before the playlist is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addToPlaylistFromGenresArtistsAndFoldersFillsThePickedPlaylist() {
        addToPlaylist(tab(0), 1);
        addToPlaylist(tab(1), 1);
        activity.findViewById(R.id.drawer_navi_folders).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        addToPlaylist((AbsListView) activity.findViewById(R.id.grid), 0);
        // Members of playlist id 1 ordered by play_order, so the string shows the order in which
        // they were added.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", 1), new String[] { "title" }, null, null, "play_order");
        StringBuilder titles = new StringBuilder();
        while (cursor.moveToNext()) {
            titles.append(cursor.getString(0)).append(";");
        }
        cursor.close();
        // Rock, then The Lanterns, then the one folder, each in title order.
        assertEquals("Stone Road;Evening Tide;Morning Light;Evening Tide;Morning Light;Stone Road;", titles.toString());
    }

    @Test
    public void tappingATrackPlaysTheListFromItAndMarksIt() {
        AbsListView tracks = tab(3);
        // Row 0 is the shuffle-all header, so row 2 is the second track.
        tracks.performItemClick(tracks.getChildAt(2), 2, 0);
        // The queue holds all three tracks with Morning Light current, the second in title order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, App.getPlaybackQueue().size());
        assertEquals("Morning Light", App.getPlaybackQueue().getCurrentTitle());
        // Only the tapped row is activated; row 1, Evening Tide, is not.
        assertTrue(tracks.getChildAt(2).isActivated());
        assertTrue(!tracks.getChildAt(1).isActivated());
        assertEquals("Morning Light", ((TextView) activity.findViewById(R.id.mini_player)
                .findViewById(R.id.track_pager_title_text)).getText().toString());

        // A long press on row 1 opens a popup window.
        tracks.getOnItemLongClickListener().onItemLongClick(tracks, tracks.getChildAt(1), 1, 0);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void shuffleAllPlaysEveryTrackShuffled() {
        AbsListView tracks = tab(3);
        // Row 0 is the header. No idle runs before the checks, so the click itself fills the queue
        // and sets shuffle on.
        tracks.performItemClick(tracks.getChildAt(0), 0, 0);
        assertEquals(3, App.getPlaybackQueue().size());
        assertEquals(ShuffleMode.On, App.getPlaybackQueue().getShuffleMode());
    }
}
