/*
 * Puts four app widget providers on a simulated home screen while an album plays, then checks the
 * images each widget shows and presses their buttons. A press goes from the widget's view to a
 * started-service intent, which the test hands to the playback service's onStartCommand. The
 * service state and the queue singleton are read after each press, and the widgets are checked
 * again to see that state echoed back. The HomeScreen shadow sends provider-wide updates to each
 * widget id of that provider, so those updates reach the widgets here.
 */
package com.renrarix.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.renrarix.music.MusicHost;
import com.renrarix.music.R;
import com.renrarix.music.appwidgets.MediaAppControlWidgetProvider;
import com.renrarix.music.appwidgets.PreviousPlayNextWidgetProvider;
import com.renrarix.music.appwidgets.ThumbLargeWidgetProvider;
import com.renrarix.music.appwidgets.ThumbPlayWidgetProvider;
import com.renrarix.music.ui.MainActivity;
import com.renrarix.music.util.MediaTypes.MediaCategory;
import com.renrarix.music.util.PlaybackQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.HomeScreen.class)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlaybackQueue queue = PlaybackQueue.INSTANCE;
    private ShadowAppWidgetManager widgets;
    private MediaPlaybackService service;

    @Before
    public void setUp() throws Exception {
        MusicHost.testDevice();
        MetaSyncService.syncMediaLibrary();
        // This one service instance receives both the binder calls and the intents from the
        // widgets.
        service = MusicHost.playbackService();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The app asks for a library scan when it starts; only the widgets start services here.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void widgetsShowThePlayingTrackAndTheirButtonsDriveTheService() throws Exception {
        // Album id 1 started at index 0 puts Morning Light first.
        MusicPlayerServiceStub.asInterface(service.onBind(new Intent()))
                .playAt(1, MediaCategory.toInt(MediaCategory.Album), 0);
        int control = widgets.createWidget(MediaAppControlWidgetProvider.class, R.layout.appwidget_control);
        int threeByOne = widgets.createWidget(PreviousPlayNextWidgetProvider.class, R.layout.appwidget_three_x_one);
        int thumb = widgets.createWidget(ThumbLargeWidgetProvider.class, R.layout.appwidget_thumb);
        int thumbPlay = widgets.createWidget(ThumbPlayWidgetProvider.class, R.layout.appwidget_thumb_plus_one);
        // Lets the widget updates posted to the main looper run before any image is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertImage(R.drawable.ic_appwidget_music_pause, control, R.id.control_play);
        assertImage(R.drawable.ic_appwidget_music_pause, threeByOne, R.id.button2);
        assertImage(R.drawable.ic_appwidget_music_pause, thumbPlay, R.id.button2);
        // The large thumbnail's bitmap is twice the notification bitmap size wide.
        assertEquals(2 * app.getResources().getDimensionPixelOffset(R.dimen.notification_bitmap_size),
                ((BitmapDrawable) image(thumb, R.id.button1).getDrawable()).getBitmap().getWidth());

        // The play button toggles playback; the other widgets follow, as the three-by-one widget
        // now shows the play image.
        click(control, R.id.control_play);
        assertFalse(service.isPlaying());
        assertImage(R.drawable.ic_appwidget_music_play, threeByOne, R.id.button2);
        click(thumbPlay, R.id.button2);
        assertTrue(service.isPlaying());
        assertImage(R.drawable.ic_appwidget_music_pause, control, R.id.control_play);
        // button3 of the three-by-one widget acts as next and control_previous goes back. After
        // control_next and then button1, the queue is on Morning Light again, so button1 acts as
        // previous.
        click(threeByOne, R.id.button3);
        assertEquals("Evening Tide", queue.getCurrentTitle());
        click(control, R.id.control_previous);
        assertEquals("Morning Light", queue.getCurrentTitle());
        click(control, R.id.control_next);
        click(threeByOne, R.id.button1);
        assertEquals("Morning Light", queue.getCurrentTitle());

        // Shuffle shows as on after one press; repeat goes from off to all, then to once.
        click(control, R.id.control_shuffle);
        assertImage(R.drawable.ic_mp_shuffle_on_btn, control, R.id.control_shuffle);
        click(control, R.id.control_repeat);
        assertImage(R.drawable.ic_mp_repeat_all_btn, control, R.id.control_repeat);
        click(control, R.id.control_repeat);
        assertImage(R.drawable.ic_mp_repeat_once_btn, control, R.id.control_repeat);

        // This click is not handed to the service: the thumbnail's image starts MainActivity
        // instead.
        widgets.getViewFor(thumb).findViewById(R.id.button1).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The widget's PendingIntent starts the service; Android then runs its onStartCommand. */
    private void click(int widget, int button) {
        // getNextStartedService consumes the recorded intent, so each click delivers exactly its
        // own intent to onStartCommand.
        widgets.getViewFor(widget).findViewById(button).performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
    }

    private ImageView image(int widget, int id) {
        return (ImageView) widgets.getViewFor(widget).findViewById(id);
    }

    private void assertImage(int drawable, int widget, int id) {
        // Compares the resource id the drawable was created from, not its pixels.
        assertEquals(drawable, shadowOf(image(widget, id).getDrawable()).getCreatedFromResId());
    }

    /**
     * The home screen as the host gives it: Robolectric's widget manager drops the updates that
     * name a provider rather than widget ids, which the launcher's widget service passes on to
     * every widget of that provider.
     */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up every widget id of the provider and updates them all through the id-based
            // method, which the shadow keeps.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}
