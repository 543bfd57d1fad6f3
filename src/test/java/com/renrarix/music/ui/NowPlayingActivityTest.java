/*
 * Drives the now-playing screen under Robolectric against a bound playback service and the shared
 * PlaybackQueue singleton, checking that its list mirrors the queue and that touches on rows
 * reorder, remove or play entries. Each test starts from setUp's state and acts through touch
 * events on the list, its menu or direct service calls. Results are read back from the queue, the
 * service or the visible rows. Every row check goes through assertRows or an explicit idle of the
 * main looper first, so updates the activity posted have landed before anything is compared.
 */
package com.renrarix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.music.MusicHost;
import com.renrarix.music.R;
import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.service.MusicPlayerServiceStub;
import com.renrarix.music.util.MediaTypes.MediaCategory;
import com.renrarix.music.util.PlaybackQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingActivityTest {
    /**
     * The process-wide queue instance; assertions read the current title, index, size and ids from
     * it rather than from the service.
     */
    private final PlaybackQueue queue = PlaybackQueue.INSTANCE;
    private ActivityController<NowPlayingActivity> controller;
    private NowPlayingActivity activity;
    private ListView list;

    private IMusicPlayerService service;

    /** All three tracks by title: "Evening Tide", "Morning Light" (playing), "Stone Road". */
    @Before
    public void setUp() throws Exception {
        // Binding the library's service yields a binder, which asInterface wraps as the service
        // API the tests call directly.
        service = MusicPlayerServiceStub.asInterface(MusicHost.library().onBind(new Intent()));
        // Starts the track list at index 1, so the middle row is the one playing when the activity
        // is built.
        service.playAt(0, MediaCategory.toInt(MediaCategory.Track), 1);
        // Playback is already running before the activity is created, so the screen must pick up a
        // queue it did not start.
        controller = Robolectric.buildActivity(NowPlayingActivity.class).setup();
        activity = controller.get();
        // Runs work the activity posted while starting, such as filling its list, before the list
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) activity.findViewById(R.id.now_playing_list);
    }

    @Test
    public void listsTheQueueAndMovesRemovesAndPlaysItsRows() throws Exception {
        assertRows("Evening Tide", "Morning Light", "Stone Road");
        // The activated row marks the playing track; index 1 matches the position given to playAt.
        assertTrue(list.getChildAt(1).isActivated());

        // Drags the first row's handle straight down onto the third row; Evening Tide moves to the
        // end and the playing Morning Light shifts to index 0 with the rest.
        drag(list.getChildAt(0).findViewById(R.id.drag_handle), list.getChildAt(2), 0);
        assertRows("Morning Light", "Stone Road", "Evening Tide");
        assertTrue(list.getChildAt(0).isActivated());
        // next follows the reordered queue, stepping from Morning Light at index 0 to Stone Road
        // at index 1.
        service.next();
        assertEquals("Stone Road", queue.getCurrentTitle());

        // A row flung right is removed; in place of the playing one, the row that takes its place plays.
        drag(list.getChildAt(1), list.getChildAt(1), list.getWidth());
        // The removed row was the playing Stone Road at index 1, so Evening Tide, which slid into
        // index 1, must now be playing.
        assertRows("Morning Light", "Evening Tide");
        // Lets a second of posted work run, so a popup posted by the removal would have appeared
        // by now; none may.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals("Evening Tide", queue.getCurrentTitle());
        // Removing the playing row keeps playback going rather than stopping it.
        assertTrue(service.isPlaying());

        // Tapping row 0 plays Morning Light.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Morning Light", queue.getCurrentTitle());
        // This first fling removes Morning Light; the second targets the only row left, and the
        // check below shows that a queue of one entry is not emptied by a fling.
        drag(list.getChildAt(0), list.getChildAt(0), list.getWidth());
        drag(list.getChildAt(0), list.getChildAt(0), list.getWidth());
        assertRows("Evening Tide");
    }

    @Test
    public void removesThePlayingRowLastInTheShuffleOrder() throws Exception {
        // Shuffle on puts the playing track first in the shuffle order; two steps on reach its
        // last entry.
        service.toggleShuffle();
        service.next();
        service.next();
        shadowOf(Looper.getMainLooper()).idle();
        // Rows list the queue in its own order, so the playing index also picks the playing row.
        int playing = queue.getCurrentIndex();
        drag(list.getChildAt(playing), list.getChildAt(playing), list.getWidth());
        // The queue held three entries before the fling, so exactly one was removed.
        assertEquals(2, queue.size());
        assertTrue(service.isPlaying());
    }

    /** "Play next" (ids 3 and 1) while the screen shows, and from another screen while it is stopped. */
    @Test
    public void listsTheQueueChangedWhileShownOrStopped() throws Exception {
        // Inserts id 3 as "play next" while the list is shown; the row count must grow from 3 to 4
        // without a restart.
        service.enqueueTrack(3, MediaCategory.toInt(MediaCategory.SingleTrack), -1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getCount());
        // Stops the screen so the next insert happens while it is not visible.
        controller.pause().stop();
        service.enqueueTrack(1, MediaCategory.toInt(MediaCategory.SingleTrack), -1);
        // Each play-next insert goes right after the playing row, so the later id 1 (Evening Tide)
        // sits before the earlier id 3 (Stone Road).
        controller.restart().resume();
        assertRows("Evening Tide", "Morning Light", "Evening Tide", "Stone Road", "Stone Road");
    }

    @Test
    public void savesTheQueueAsAPlaylistInItsOrder() throws Exception {
        // Picks the save entry from the options menu, which shows a name dialog tagged
        // "playlist_name".
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("playlist_name");
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The playlist is read back from the media store's playlist table.
        Cursor playlists = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] { "_id", "name" }, null, null, null);
        assertTrue(playlists.moveToFirst());
        // The default name given to the first saved playlist is "Playlist 1".
        assertEquals("Playlist 1", playlists.getString(1));
        // Members are sorted by play_order so their order can be compared with the queue.
        Cursor members = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlists.getLong(0)),
                new String[] { "audio_id" }, null, null, "play_order");
        long[] ids = queue.getItemIds();
        assertEquals(ids.length, members.getCount());
        // Member ids must match the queue ids one by one, in the same order.
        for (long id : ids) {
            members.moveToNext();
            assertEquals(id, members.getLong(0));
        }
    }

    @Test
    public void followsTheServiceOpensRowPopupsAndClosesWhenTheServiceGoes() throws Exception {
        // From Morning Light at index 1, next moves to Stone Road, and the activated row follows
        // to index 2.
        service.next();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getChildAt(2).isActivated());

        // Calls the long-click listener directly rather than simulating a long press.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Losing the service connection closes the screen; the component name argument can be
        // null.
        activity.onServiceDisconnected(null);
        assertTrue(activity.isFinishing());
    }

    /**
     * Idles first so posted adapter changes are reflected, then checks the row count and each
     * row's title in order; called with no titles it checks for an empty list.
     */
    private void assertRows(String... titles) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
    }

    /** Presses the middle of from, moves by dx and lets go over the middle of the row to. */
    private void drag(View from, View to, int dx) {
        // Touch points are made relative to the list by subtracting its window location, because
        // dispatchTouchEvent on the list takes coordinates in the list's own frame.
        int[] origin = new int[2];
        list.getLocationInWindow(origin);
        int[] start = new int[2];
        from.getLocationInWindow(start);
        int[] end = new int[2];
        to.getLocationInWindow(end);
        // Only down and up events are sent, with no moves between them, so the list sees the whole
        // sideways shift dx and the change of row in one step.
        int x = start[0] - origin[0] + from.getWidth() / 2;
        touch(MotionEvent.ACTION_DOWN, x, start[1] - origin[1] + from.getHeight() / 2);
        touch(MotionEvent.ACTION_UP, x + dx, end[1] - origin[1] + to.getHeight() / 2);
    }

    private void touch(int action, int x, int y) {
        // Down time and event time are the same moment, and the meta state is 0.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
