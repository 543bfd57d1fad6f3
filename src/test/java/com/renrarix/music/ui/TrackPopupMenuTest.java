/*
 * Runs the popup-menu actions of SubsetOfTracksActivity against the scanned library. Each test
 * checks the effect on PlaybackQueue.INSTANCE, the media store, the app's own track table, system
 * settings, alarms or started intents. setUp opens the album First Light and idles until the list
 * holds the header and both tracks, so every test starts from three rows. run() opens a row's
 * overflow button and clicks an item, and started(), titles() and queueTitles() then read back
 * what the action did.
 */
package com.renrarix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.renrarix.music.MusicHost;
import com.renrarix.music.R;
import com.renrarix.music.provider.MediaStoreUris;
import com.renrarix.music.service.MediaPlaybackService;
import com.renrarix.music.util.MediaPacket;
import com.renrarix.music.util.MediaTypes.MediaCategory;
import com.renrarix.music.util.MediaTypes.ShuffleMode;
import com.renrarix.music.util.PlaybackQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Each action of the popup menus, run from the album screen's menus on the scanned library. */
@RunWith(RobolectricTestRunner.class)
public class TrackPopupMenuTest {
    private final PlaybackQueue queue = PlaybackQueue.INSTANCE;
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private MediaPlaybackService service;
    private SubsetOfTracksActivity activity;
    private ListView list;

    /** The album "First Light": "Morning Light" (media-store id 2), then "Evening Tide" (id 1). */
    @Before
    public void setUp() throws Exception {
        service = MusicHost.library();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubsetOfTracksActivity.class)
                .putExtra("packet", new MediaPacket(1, MediaCategory.Album, "First Light", "The Lanterns"));
        activity = Robolectric.buildActivity(SubsetOfTracksActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(android.R.id.list);
        MusicHost.idleUntil(new MusicHost.Condition() {
            public boolean holds() {
                // Three rows means the header plus the album's two tracks.
                return list.getCount() == 3;
            }
        });
    }

    /** Runs an item of a track row's menu; row 0 is the header's. */
    private void run(int row, int itemId) {
        // The row comes fresh from the adapter rather than from the laid-out list. Its overflow
        // button still opens the popup that clickPopupItem acts on.
        list.getAdapter().getView(row, null, list).findViewById(R.id.button_overflow).performClick();
        MusicHost.clickPopupItem(itemId);
    }

    private Intent started(Class screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private String titles(Uri uri, String order) {
        // A null order leaves the row order to the provider.
        Cursor cursor = resolver.query(uri, new String[] { "title" }, null, null, order);
        String titles = "";
        while (cursor.moveToNext()) {
            // Each title is followed by ";", so two rows read "Morning Light;Evening Tide;" and an
            // empty cursor gives "".
            titles += cursor.getString(0) + ";";
        }
        cursor.close();
        return titles;
    }

    private String queueTitles() {
        String titles = "";
        for (int i = 0; i < queue.size(); i++) {
            // Uses the same ";"-terminated format as titles(), so queue and cursor contents
            // compare as one ordered string.
            titles += queue.getItem(i).title + ";";
        }
        return titles;
    }

    @Test
    public void playNextAddToQueueAndShuffleChangeTheServicesQueue() throws Exception {
        // Play next leaves the queue holding only Morning Light, and playback starts.
        run(1, R.id.play_next);
        assertEquals("Morning Light;", queueTitles());
        assertTrue(service.isPlaying());
        // add_to_queue appends Evening Tide, and play_next puts another copy right after the
        // current track. Duplicates are kept, and Morning Light stays current.
        run(2, R.id.add_to_queue);
        run(2, R.id.play_next);
        assertEquals("Morning Light;Evening Tide;Evening Tide;", queueTitles());
        assertEquals("Morning Light", queue.getCurrentTitle());

        // The header's shuffle replaces the queue with the album's two tracks and turns shuffle
        // on. A later play_next turns it off and adds one track, giving three.
        run(0, R.id.shuffle_album);
        assertEquals(ShuffleMode.On, queue.getShuffleMode());
        assertEquals(2, queue.size());
        run(1, R.id.play_next);
        assertEquals(ShuffleMode.Off, queue.getShuffleMode());
        assertEquals(3, queue.size());
    }

    @Test
    public void addToPlaylistFillsAPickedPlaylistOrANewOneWithAFreeName() throws Exception {
        // Playlist 1 exists beforehand, so the picker lists one entry and the name later offered
        // for a new playlist is Playlist 2.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Playlist 1");
        resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);

        // The header's add_to_playlist adds the whole album in album order.
        run(0, R.id.add_to_playlist);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("playlists");
        ListView playlists = (ListView) dialog.getDialog().findViewById(android.R.id.list);
        assertEquals(1, playlists.getCount());
        playlists.performItemClick(null, 0, 0);
        // Members are read in play_order for playlist id 1, the one inserted above.
        assertEquals("Morning Light;Evening Tide;", titles(MediaStore.Audio.Playlists.Members.getContentUri("external", 1), "play_order"));

        run(2, R.id.add_to_playlist);
        dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("playlists");
        // The new-playlist button opens a naming dialog tagged playlist_name, prefilled with the
        // first free name.
        dialog.getDialog().findViewById(R.id.new_playlist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog naming = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("playlist_name")).getDialog();
        assertEquals("Playlist 2", ((EditText) shadowOf(naming).getView()).getText().toString());
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "name = 'Playlist 2'", null, null);
        assertTrue(cursor.moveToFirst());
        // Only the tapped row's track, Evening Tide, goes into the new playlist.
        assertEquals("Evening Tide;", titles(MediaStore.Audio.Playlists.Members.getContentUri("external", cursor.getLong(0)), null));
        cursor.close();
    }

    @Test
    public void goToArtistAlbumAndDetailsOpenTheirScreens() throws Exception {
        run(1, R.id.go_to_artist);
        MediaPacket artist = (MediaPacket) started(SubsetOfAlbumsActivity.class).getSerializableExtra("packet");
        assertEquals("The Lanterns".hashCode(), artist.getId());
        assertEquals("The Lanterns", artist.getTitle());
        run(1, R.id.go_to_album);
        MediaPacket album = (MediaPacket) started(SubsetOfTracksActivity.class).getSerializableExtra("packet");
        assertEquals(1, album.getId());
        assertEquals("First Light", album.getTitle());
        assertEquals("The Lanterns", album.getSubtitle());
        // A long press on a row opens a menu with details_track. The details intent carries
        // Morning Light's media-store id 2 and its file path.
        activity.onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 0);
        MusicHost.clickPopupItem(R.id.details_track);
        Intent details = started(TrackDetailsActivity.class);
        assertEquals(2, details.getLongExtra("audio_id", 0));
        assertTrue(details.getStringExtra("file").endsWith("morning_light.mp3"));
    }

    @Test
    public void deleteRemovesTheFileItsRowsAndItsQueueEntries() throws Exception {
        // Row 1 is played first, so the deleted track is also in the queue.
        list.performItemClick(null, 1, 0);
        File file = new File(queue.getCurrentPath());
        run(1, R.id.delete_track);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Morning Light from the device?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        // The track is gone from the system media table, the app's own table and the queue.
        // Evening Tide and the other album's Stone Road remain.
        assertEquals("Evening Tide;Stone Road;", titles(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title"));
        assertEquals("Evening Tide;Stone Road;", titles(MediaStoreUris.CONTENT_URI, "title"));
        assertEquals("Evening Tide;", queueTitles());
        assertEquals("1 track deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneShareAndSearchHandTheTrackToTheSystem() throws Exception {
        // Morning Light's media-store content URI with id 2; both the ringtone and share actions
        // use it.
        String uri = "content://media/external/audio/media/2";
        run(1, R.id.set_as_ringtone);
        assertEquals(uri, Settings.System.getString(resolver, Settings.System.RINGTONE));

        run(1, R.id.external_share);
        // Share and search start a chooser, so the real intent is read from its EXTRA_INTENT.
        Intent share = (Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse(uri), share.getParcelableExtra(Intent.EXTRA_STREAM));
        run(1, R.id.external_search);
        Intent search = (Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        // The search query is the track's title.
        assertEquals("Morning Light", search.getStringExtra("query"));
    }

    @Test
    public void theSleepTimerPausesPlaybackAtTheChosenTimeOrIsCancelled() throws Exception {
        // A track is played first so the test can see the timer pause it.
        list.performItemClick(null, 1, 0);
        activity.findViewById(R.id.overflow).performClick();
        MusicHost.clickPopupItem(R.id.adv_sleep_timer);
        AlertDialog picker = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sleep")).getDialog();
        // The hour before this one: a time already past today goes off tomorrow, so within a day.
        NumberPicker hour = (NumberPicker) picker.findViewById(R.id.hour);
        // Adding 23 and taking the result mod 24 steps the hour back by one and wraps, so 0
        // becomes 23.
        hour.setValue((hour.getValue() + 23) % 24);
        picker.findViewById(R.id.set).performClick();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long now = System.currentTimeMillis();
        // The alarm must fall strictly between now and 24 hours from now.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() < now + 24 * 3600 * 1000);
        assertTrue(service.isPlaying());
        // The pending intent's saved intent is handed straight to onStartCommand instead of
        // waiting for the alarm. The flags are 0 and the start id is 2.
        service.onStartCommand(shadowOf(alarm.operation).getSavedIntent(), 0, 2);
        assertFalse(service.isPlaying());

        activity.findViewById(R.id.overflow).performClick();
        MusicHost.clickPopupItem(R.id.adv_sleep_timer);
        picker = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sleep")).getDialog();
        // Cancel in the same dialog removes the scheduled alarm and leaves none.
        picker.findViewById(R.id.cancel).performClick();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
