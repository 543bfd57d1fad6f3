/*
 * Drives MediaPlaybackService through the binder interface that its own onBind returns, and checks
 * the results on the shared PlaybackQueue singleton and in the broadcasts the application
 * recorded. Each test starts from a synced library and a freshly created service. Several tests
 * then create a second service on the same queue to see what a new instance restores from the
 * stored queue. The queue is read directly rather than through the binder, so the assertions see
 * its state right after each call.
 */
package com.renrarix.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renrarix.music.MusicHost;
import com.renrarix.music.util.MediaTypes.MediaCategory;
import com.renrarix.music.util.PlaybackQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest {
    /**
     * The same singleton the service works on, so a read here sees the service's changes without a
     * binder call.
     */
    private final PlaybackQueue queue = PlaybackQueue.INSTANCE;
    private ServiceController<MediaPlaybackService> controller;
    private IMusicPlayerService service;

    @Before
    public void setUp() throws Exception {
        MusicHost.testDevice();
        MetaSyncService.syncMediaLibrary();
        controller = Robolectric.buildService(MediaPlaybackService.class).create();
        // Wraps the service's own binder as the interface, so each call runs in-process and
        // synchronously on the test thread.
        service = MusicPlayerServiceStub.asInterface(controller.get().onBind(new Intent()));
    }

    /** The album "First Light" has id 1: "Morning Light" is its track 1, "Evening Tide" its track 2. */
    @Test
    public void playsAnAlbumAsTheScreensDriveIt() throws Exception {
        // From the doc comment and the assertions, the arguments are an id, a category and a start
        // index: album 1 started at index 1 gives a two-track queue positioned on Evening Tide.
        service.playAt(1, MediaCategory.toInt(MediaCategory.Album), 1);
        assertEquals(2, queue.size());
        assertEquals("Evening Tide", queue.getCurrentTitle());
        assertTrue(service.isPlaying());
        assertTrue(service.getDuration() > 3000);
        assertEquals(1, queue.getCurrentIndex());

        service.seek(1500);
        // The main looper is idled after the seek and before the position is read, so any work the
        // seek posted there has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500, service.getPosition());
        // With repeat still off (mode 0 below), next from the last of the two tracks lands on the
        // first, Morning Light.
        service.next();
        assertEquals("Morning Light", queue.getCurrentTitle());
        service.previous();
        assertEquals("Evening Tide", queue.getCurrentTitle());
        service.pause();
        assertFalse(service.isPlaying());
        service.resume();
        assertTrue(service.isPlaying());
        service.setQueuePosition(0);
        assertEquals("Morning Light", queue.getCurrentTitle());

        // Shuffle goes from 0 to 1 in one toggle, while one cycle of repeat goes from 0 straight
        // to 2.
        assertEquals(0, service.getShuffleMode());
        service.toggleShuffle();
        assertEquals(1, service.getShuffleMode());
        assertEquals(0, service.getRepeatMode());
        service.cycleRepeatMode();
        assertEquals(2, service.getRepeatMode());

        List<String> actions = new ArrayList<String>();
        // Collects every broadcast the application sent during the test; only the presence of each
        // action is checked, not its order or count.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        assertTrue(actions.contains("com.renrarix.musicmobi.pixi.musicplayer.metachanged"));
        assertTrue(actions.contains("com.renrarix.musicmobi.pixi.musicplayer.playstatechanged"));
        assertTrue(actions.contains("com.renrarix.musicmobi.pixi.musicplayer.queuechanged"));
    }

    /**
     * Started at the row tapped, or restored by a new process, a shuffled play of the three tracks
     * plays each once, then stops.
     */
    @Test
    public void aShuffledPlayPlaysEveryTrackOnce() throws Exception {
        // Shuffle is turned on before playAt, so the queue is built while shuffle is already on.
        service.toggleShuffle();
        // Starts the three-track list at index 2, the row tapped.
        service.playAt(0, MediaCategory.toInt(MediaCategory.Track), 2);
        assertEveryTrackPlaysOnce(controller.get());

        // Plays again with shuffle still on, from index 0, which leaves a stored queue for the new
        // service to restore.
        service.playAt(0, MediaCategory.toInt(MediaCategory.Track), 0);
        // A new process: the queue is empty and shuffle off until the new service restores them.
        MusicHost.emptyQueue();
        assertEveryTrackPlaysOnce(Robolectric.buildService(MediaPlaybackService.class).create().get());
    }

    /**
     * Resumes the given service through its binder, then calls onCompletion directly at each
     * track's end, recording the current title until the service stops playing. Three titles that
     * include every track means none was repeated or skipped. If playback never stopped, the loop
     * would not end.
     */
    private void assertEveryTrackPlaysOnce(MediaPlaybackService playback) throws Exception {
        IMusicPlayerService binder = MusicPlayerServiceStub.asInterface(playback.onBind(new Intent()));
        binder.resume();
        List<String> played = new ArrayList<String>();
        while (binder.isPlaying()) {
            played.add(queue.getCurrentTitle());
            // The player argument is null, so the test relies on onCompletion advancing from the
            // service's own state.
            playback.onCompletion(null);
        }
        assertEquals(3, played.size());
        assertTrue(played.contains("Morning Light") && played.contains("Evening Tide") && played.contains("Stone Road"));
    }

    @Test
    public void removingTheOnlyQueuedTrackWithShuffleOnEmptiesTheQueue() throws Exception {
        service.toggleShuffle();
        // A SingleTrack play of id 1 gives a one-entry queue. Removing by its path is expected to
        // report 1 and to leave the queue empty and playback stopped.
        service.playAt(1, MediaCategory.toInt(MediaCategory.SingleTrack), 0);
        assertEquals(1, service.removeAllByPath(queue.getCurrentPath()));
        assertTrue(queue.isEmpty());
        assertFalse(service.isPlaying());
    }

    /** The track moved to last is the one restored, though the process ended without onDestroy. */
    @Test
    public void aNewServiceRestoresTheQueueAndItsPosition() throws Exception {
        // Starting at index 1 and then calling next puts the current index at 2, on Stone Road.
        service.playAt(0, MediaCategory.toInt(MediaCategory.Track), 1);
        service.next();
        // Clearing the queue in memory without destroying the service stands for a process that
        // ended without onDestroy.
        queue.clear();

        // Only create is run; the assertions show that creation alone restores all three tracks
        // and index 2.
        Robolectric.buildService(MediaPlaybackService.class).create();
        assertEquals(3, queue.size());
        assertEquals(2, queue.getCurrentIndex());
        assertEquals("Stone Road", queue.getCurrentTitle());
    }

    @Test
    public void aRestoredQueueLeavesOutATrackWhoseFileIsGone() throws Exception {
        service.playAt(0, MediaCategory.toInt(MediaCategory.Track), 0);
        // Deletes the file of the second queued entry, so the next restore finds one path missing.
        assertTrue(new File(queue.getItem(1).data).delete());
        queue.clear();

        Robolectric.buildService(MediaPlaybackService.class).create();
        // Both the size and the id array drop to 2, so the missing entry is left out of both
        // rather than kept as a gap.
        assertEquals(2, queue.size());
        assertEquals(2, queue.getItemIds().length);
    }
}
