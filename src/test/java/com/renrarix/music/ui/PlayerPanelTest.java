/*
 * Exercises the main screen's sliding player panel, with the mini player at its bottom and the
 * full player inside it. setUp prepares the test device, binds the playback service, builds
 * MainActivity and then runs the scan the activity started, so the library exists before any test
 * plays. Tests start playback through the service, act on panel views, and read back titles,
 * counters, toasts, queue and service state. text and click idle the main looper, so posted
 * updates land before reads.
 */
package com.renrarix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrarix.music.App;
import com.renrarix.music.MusicHost;
import com.renrarix.music.R;
import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.service.MediaPlaybackService;
import com.renrarix.music.service.MusicPlayerServiceStub;
import com.renrarix.music.ui.widgets.SlidingUpPanelLayout;
import com.renrarix.music.util.MediaTypes.MediaCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerPanelTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private IMusicPlayerService service;
    private View player;

    @Before
    public void setUp() throws Exception {
        MusicHost.testDevice();
        MediaPlaybackService playback = MusicHost.playbackService();
        service = MusicPlayerServiceStub.asInterface(playback.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The scan request the activity started is taken from the application's started services
        // and handed to MusicHost.scan to run here.
        MusicHost.scan(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // The full player; click and the text reads in the full-player tests search inside it.
        player = activity.findViewById(R.id.now_playing_fragment);
    }

    private String text(View root, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void panelShowsWithAQueueAndTheMiniPlayerOpensAndClosesIt() throws Exception {
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        View mini = activity.findViewById(R.id.mini_player);
        // Child 1 of the sliding layout, the panel, stays hidden while nothing is queued.
        assertEquals(View.GONE, panel.getChildAt(1).getVisibility());

        // Plays the first track of album index 1, which the checks below show is Morning Light by
        // The Lanterns.
        service.playAt(1, MediaCategory.toInt(MediaCategory.Album), 0);
        assertEquals("Morning Light", text(mini, R.id.track_pager_title_text));
        assertEquals("The Lanterns", text(mini, R.id.subtitle));
        // Starting a queue makes the panel visible.
        assertEquals(View.VISIBLE, panel.getChildAt(1).getVisibility());

        // Each tap on the mini player's root toggles the panel, open first and then closed.
        mini.findViewById(R.id.root_view).performClick();
        assertTrue(panel.isPanelExpanded());
        mini.findViewById(R.id.root_view).performClick();
        assertFalse(panel.isPanelExpanded());

        // The mini player's button pauses the track started above.
        mini.findViewById(R.id.button).performClick();
        assertFalse(service.isPlaying());
    }

    @Test
    public void fullPlayerButtonsDoWhatTheySay() throws Exception {
        service.playAt(0, MediaCategory.toInt(MediaCategory.Track), 0);
        assertEquals("Evening Tide", text(player, R.id.track_pager_title_text));
        // Track counters are one-based: queue index 0 shows "1" of "3".
        assertEquals("1", text(player, R.id.current_track_number));
        assertEquals("3", text(player, R.id.total_track_number));

        // The same pause button toggles, pausing and then resuming.
        click(R.id.pause);
        assertFalse(service.isPlaying());
        click(R.id.pause);
        assertTrue(service.isPlaying());
        click(R.id.next);
        assertEquals("Morning Light", text(player, R.id.track_pager_title_text));
        // Within the first two seconds, previous goes back a track; later it restarts the track.
        click(R.id.prev);
        assertEquals("Evening Tide", App.getPlaybackQueue().getCurrentTitle());
        // Advancing 2.5 s of main-looper time pushes the track past the two-second window, so the
        // next prev restarts Evening Tide; a position under 1000 ms shows the restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        click(R.id.prev);
        assertEquals("Evening Tide", App.getPlaybackQueue().getCurrentTitle());
        assertTrue(service.getPosition() < 1000);

        // Each toggle announces its new mode in a toast; a single repeat click reaches the
        // all-tracks mode.
        click(R.id.shuffle);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        click(R.id.repeat);
        assertEquals("Repeating all tracks", ShadowToast.getTextOfLatestToast());

        SeekBar progress = (SeekBar) player.findViewById(R.id.progress);
        // Progress 500, reported as a user change, must seek to half the duration within 50 ms, so
        // 500 is the bar's midpoint.
        shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 500, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(service.getDuration() / 2, service.getPosition(), 50);

        // The playlist toggle opens the now-playing queue screen.
        click(R.id.playlist_toggle);
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fullPlayerFollowsAQueueStartedOnAnotherScreen() throws Exception {
        // Starts the track list at index 2 before the screen is stopped.
        service.playAt(0, MediaCategory.toInt(MediaCategory.Track), 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Stops the screen so the album queue below starts while the panel is not visible.
        controller.pause().stop();
        service.playAt(1, MediaCategory.toInt(MediaCategory.Album), 0);
        controller.restart().resume();
        // After resuming, the full player shows the new queue: the first of two album tracks, with
        // the cover pager back at page 0.
        assertEquals("Morning Light", text(player, R.id.track_pager_title_text));
        assertEquals("1", text(player, R.id.current_track_number));
        assertEquals("2", text(player, R.id.total_track_number));
        assertEquals(0, ((ViewPager) player.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void swipingTheCoverPagerPlaysThatTrack() throws Exception {
        service.playAt(0, MediaCategory.toInt(MediaCategory.Track), 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) player.findViewById(R.id.pager)).setCurrentItem(2, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Stone Road", App.getPlaybackQueue().getCurrentTitle());
    }
}
