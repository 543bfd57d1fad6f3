package com.renrarix.music;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renrarix.music.provider.MusicProvider;
import com.renrarix.music.service.MediaPlaybackService;
import com.renrarix.music.service.MetaSyncService;
import com.renrarix.music.util.MediaTypes;
import com.renrarix.music.util.PlaybackQueue;

import host.media.MediaStoreProvider;
import host.server.AppServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run, as the device would give it: the media store filled from a folder of
 * audio files, with each file's real duration given to ShadowMediaPlayer.
 */
public class MusicHost {
    /** The test's three tagged files, copied to a fresh folder: two albums by two artists. */
    public static File testMusic() throws Exception {
        File folder = Files.createTempDirectory("music").toFile();
        for (String name : new String[] { "evening_tide.mp3", "morning_light.mp3", "stone_road.mp3" }) {
            InputStream in = MusicHost.class.getResourceAsStream("/music/" + name);
            Files.copy(in, new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            in.close();
        }
        return folder;
    }

    public static MediaStoreProvider mediaStore(File folder) throws Exception {
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        store.scan(folder);
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_data", "duration" }, null, null, null);
        while (cursor.moveToNext()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(0)),
                    new ShadowMediaPlayer.MediaInfo(cursor.getInt(1), 0));
        }
        cursor.close();
        return store;
    }

    /** Runs the library scan as Android runs a started service, until it stops itself. */
    public static void scan(Intent intent) throws Exception {
        final MetaSyncService sync = Robolectric.buildService(MetaSyncService.class, intent).create().get();
        sync.onStartCommand(intent, 0, 1);
        idleUntil(new Condition() {
            public boolean holds() {
                return shadowOf(sync).isStoppedBySelf();
            }
        });
    }

    /**
     * Creates the playback service and hands its binder to the app's bindService calls, as
     * Android would.
     */
    public static MediaPlaybackService playbackService() {
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlaybackService.class),
                service.onBind(new Intent()));
        return service;
    }

    /**
     * The play queue lives as long as the process, which outlasts one test: each test starts it
     * empty, with shuffle and repeat off.
     */
    public static void emptyQueue() {
        PlaybackQueue queue = PlaybackQueue.INSTANCE;
        queue.clear();
        while (queue.getShuffleMode() != MediaTypes.ShuffleMode.Off) {
            queue.toggleShuffle();
        }
        while (queue.getRepeatMode() != MediaTypes.RepeatMode.None) {
            queue.cycleRepeatMode();
        }
    }

    /**
     * Starts the server stand-in on a free port, answering the config request with the JSON given
     * and writing feedback into the folder, and points the app at it; {@link #stopServer} undoes it.
     */
    public static AppServer server(String config, File feedbackFolder) throws Exception {
        File file = File.createTempFile("config", ".json");
        Files.write(file.toPath(), config.getBytes("UTF-8"));
        AppServer server = new AppServer(file, feedbackFolder, 0);
        System.setProperty("app.server", server.getAddress());
        return server;
    }

    /** Stops the server stand-in and points the app at this machine's closed port again, as runs do. */
    public static void stopServer(AppServer server) {
        server.stop();
        System.setProperty("app.server", "http://127.0.0.1:1");
    }

    /** Runs the main looper until the condition holds, for work that finishes on other threads. */
    public static void idleUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            Thread.sleep(20);
            // The clock moves too, so delayed work of other threads' loopers comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * A device with the test's music: the play queue empty, the app's database new and the media
     * store filled.
     */
    public static void testDevice() throws Exception {
        emptyQueue();
        // The app's provider is made on the first query: a loader of the test before, still
        // querying in the background, may have made it on that test's application and database.
        Robolectric.setupContentProvider(MusicProvider.class);
        mediaStore(testMusic());
    }

    /** The test device after the app's first start: the library scanned, the playback service ready to bind. */
    public static MediaPlaybackService library() throws Exception {
        testDevice();
        scan(null);
        return playbackService();
    }

    /** Clicks the item of the popup menu shown last, as a tap on its row would. */
    public static void clickPopupItem(int itemId) {
        ListView list = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("The popup has no such item");
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ListView list = null;
        for (int i = 0; list == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            list = listIn(((ViewGroup) view).getChildAt(i));
        }
        return list;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
