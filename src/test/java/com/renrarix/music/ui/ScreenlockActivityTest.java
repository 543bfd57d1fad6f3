/*
 * Checks the lock screen opened when the screen turns off during playback. It covers what starts
 * the lock screen and with which flags, the track details and button icons it shows, how its
 * buttons, seek bar, keys and long presses drive the service, how screen broadcasts change its
 * window dim, and how it closes. setUp only starts album playback. Each test that needs the lock
 * screen calls screenOff, which sends the broadcast, checks the started intent and builds the
 * activity from it. Two tests differ: one checks ImageTransform's output size, and one builds the
 * activity over an empty queue.
 */
package com.renrarix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrarix.music.MusicHost;
import com.renrarix.music.R;
import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.service.MusicPlayerServiceStub;
import com.renrarix.music.util.FormatUtils;
import com.renrarix.music.util.ImageTransform;
import com.renrarix.music.util.MediaTypes.MediaCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreenlockActivityTest {
    private IMusicPlayerService service;
    private ScreenlockActivity activity;

    /** The library scanned, the playback service bound, and "First Light" (2 tracks) playing from its first track. */
    @Before
    public void setUp() throws Exception {
        // Binding the library's service yields a binder, which asInterface wraps as the service
        // API the tests call.
        service = MusicPlayerServiceStub.asInterface(MusicHost.library().onBind(new Intent()));
        // Plays the first track of album index 1; the lock screen must find this queue when it
        // opens.
        service.playAt(1, MediaCategory.toInt(MediaCategory.Album), 0);
    }

    /** Sends the screen-off broadcast and opens what it started, as Android would. */
    private void screenOff() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Pops the activity the broadcast handling started; the test fails if none was started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScreenlockActivity.class.getName(), started.getComponent().getClassName());
        // A second screen-off reuses the lock screen already shown (onNewIntent) rather than stacking one.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, started.getFlags() & flags);
        // The activity is built from the exact intent that was started, so it sees whatever extras
        // and flags came with it.
        activity = Robolectric.buildActivity(ScreenlockActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Returns the resource id the button's drawable was created from, so icons compare as
        // plain ids.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffWhilePlayingOpensTheLockScreenWithTheTrack() throws Exception {
        screenOff();
        assertEquals("Morning Light", text(R.id.trackname));
        assertEquals("The Lanterns", text(R.id.artistname));
        assertEquals("First Light", text(R.id.albumname));
        // Position "1" of length "2" is the first of the album's two tracks.
        assertEquals("1", text(R.id.playlist_position));
        assertEquals("2", text(R.id.playlist_length));
        // formatDuration takes seconds, hence the duration in milliseconds divided by 1000; the
        // current time starts at 0.
        assertEquals(FormatUtils.formatDuration(activity, service.getDuration() / 1000), text(R.id.totaltime));
        assertEquals(FormatUtils.formatDuration(activity, 0), text(R.id.currenttime));
        // While playing, the pause button shows the pause icon and repeat shows its off icon.
        assertEquals(R.drawable.btn_playback_ic_pause, icon(R.id.pause));
        assertEquals(R.drawable.ic_mp_repeat_off_btn, icon(R.id.repeat));
        assertFalse(activity.isFinishing());

        // Paused, the screen going off opens nothing.
        service.pause();
        // The earlier start was already popped in screenOff, so a null result means this broadcast
        // started nothing new.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void buttonsDriveTheService() throws Exception {
        screenOff();
        // Pausing swaps the button to the play icon; a second click resumes.
        click(R.id.pause);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.btn_playback_ic_play, icon(R.id.pause));
        click(R.id.pause);
        assertTrue(service.isPlaying());

        // next moves from the first album track to Evening Tide, position 2; prev brings Morning
        // Light back.
        click(R.id.next);
        assertEquals("Evening Tide", text(R.id.trackname));
        assertEquals("2", text(R.id.playlist_position));
        click(R.id.prev);
        assertEquals("Morning Light", text(R.id.trackname));

        click(R.id.shuffle);
        // One shuffle click gives mode 1; one repeat click gives mode 2 with the repeat-all icon.
        assertEquals(1, service.getShuffleMode());
        assertEquals(R.drawable.ic_mp_shuffle_on_btn, icon(R.id.shuffle));
        click(R.id.repeat);
        assertEquals(2, service.getRepeatMode());
        assertEquals(R.drawable.ic_mp_repeat_all_btn, icon(R.id.repeat));
    }

    @Test
    public void seekBarKeysAndHeldButtonsSeek() throws Exception {
        screenOff();
        long length = service.getDuration();
        SeekBar bar = (SeekBar) activity.findViewById(android.R.id.progress);
        // Progress 500 from the user seeks to exactly half the length here, with no tolerance.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(length / 2, service.getPosition());

        // The top keyboard row jumps to tenths of the track: its third key to 20 %.
        activity.onKeyDown(KeyEvent.KEYCODE_E, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_E));
        shadowOf(Looper.getMainLooper()).idle();
        // Multiplying before dividing keeps the expected position exact in long arithmetic.
        assertEquals(length * 20 / 100, service.getPosition());

        // Holding previous for 50 ms scrubs back 0.5 s, next forward.
        long start = service.getPosition();
        hold(activity.findViewById(R.id.prev), 50);
        // Positions are compared exactly: a 50 ms hold must move exactly 500 ms, back for prev and
        // forward for next.
        assertEquals(start - 500, service.getPosition());
        start = service.getPosition();
        hold(activity.findViewById(R.id.next), 50);
        assertEquals(start + 500, service.getPosition());
    }

    /** A long press on a repeating button, released after the given time. */
    private static void hold(View button, long millis) {
        // The long press starts the repeating seek; idleFor advances the main looper so repeats
        // fire; the ACTION_UP passed to onTouchEvent ends them; the final idle runs work posted on
        // release.
        button.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        long now = SystemClock.uptimeMillis();
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenStateDimsAndUnlockCloses() throws Exception {
        screenOff();
        // Screen on sets the window dim to 0.4, and screen off sets it back to 0.8.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.4f, activity.getWindow().getAttributes().dimAmount, 0.001f);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.8f, activity.getWindow().getAttributes().dimAmount, 0.001f);

        // The unlock button closes the lock screen.
        click(R.id.unlock);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBackgroundCoverFillsTheScreen() {
        // With a null argument, the transform scales a 100×100 bitmap to exactly the default
        // display's width and height.
        Bitmap background = new ImageTransform(null).transform(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        Display screen = ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        assertEquals(screen.getWidth(), background.getWidth());
        assertEquals(screen.getHeight(), background.getHeight());
    }

    @Test
    public void closesAtOnceWithAnEmptyQueue() throws Exception {
        // Pausing first, then emptying the queue, gives the lock screen nothing to show.
        service.pause();
        MusicHost.emptyQueue();
        // Built without the screen-off intent, the lock screen finishes at once and starts
        // MainActivity.
        activity = Robolectric.buildActivity(ScreenlockActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
