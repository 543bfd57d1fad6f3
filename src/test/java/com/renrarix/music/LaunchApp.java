package com.renrarix.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrarix.music.service.MediaPlaybackService;
import com.renrarix.music.service.MetaSyncService;
import com.renrarix.music.ui.TrackCursorAdapter;
import com.renrarix.music.ui.activity.AdapterFactory;
import com.renrarix.music.util.MediaTypes.MediaCategory;

import host.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way its users do, with Robolectric as its Android: the host's part first (the
 * media store filled from the audio files of the folder given as -Dmusic.dir, their durations, the
 * playback service's binder, the server stand-in for the app's config and feedback), then the
 * launcher activity the package manager names. The services the app starts are run as Android
 * would run them, the screen is written to target/launch.png and its texts are printed. Run it
 * with: mvn -q test -Dtest=LaunchApp -Dmusic.dir=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        String dir = System.getProperty("music.dir");
        MusicHost.mediaStore(dir != null ? new File(dir) : MusicHost.testMusic());
        final MediaPlaybackService playback = MusicHost.playbackService();
        System.setProperty("app.server", AppServer.start(new File("src/test/resources/server/config.json"),
                new File("target/feedback")));
        Application app = RuntimeEnvironment.getApplication();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class activityClass = Class.forName(launch.getComponent().getClassName());
        final Activity activity = (Activity) Robolectric.buildActivity(activityClass, launch).setup().get();

        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(MetaSyncService.class.getName())) {
                MusicHost.scan(started);
            } else {
                playback.onStartCommand(started, 0, 1);
            }
        }
        final long settled = System.currentTimeMillis() + 1000;
        MusicHost.idleUntil(new MusicHost.Condition() {
            public boolean holds() {
                // The lists load on loader threads and their covers on the image loader's.
                return ((AdapterFactory) activity).createAdapter(MediaCategory.Track).getCount() > 0
                        && System.currentTimeMillis() > settled;
            }
        });

        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/launch.png");
        FileOutputStream out = new FileOutputStream(png);
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to " + png.getAbsolutePath() + "; its texts:");
        printTexts(root);
        for (MediaCategory category : new MediaCategory[] { MediaCategory.Genre, MediaCategory.Artist,
                MediaCategory.Album, MediaCategory.Track }) {
            TrackCursorAdapter list = (TrackCursorAdapter) ((AdapterFactory) activity).createAdapter(category);
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < list.getCount(); i++) {
                titles.append(i > 0 ? ", " : "").append(list.getTitleAt(i));
            }
            System.out.println("Library " + category + ": " + titles);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
