/*
 * Drives MainActivity through Robolectric to check what happens at launch. A config served by an
 * AppServer either sends the user to ForceUpdateActivity and then to the store, or lets the
 * activity keep running. Launch counts kept in two SharedPreferences files decide whether an
 * upgrade offer or a rating prompt opens. Each server test stops its server in finally, so a
 * failed assertion still shuts it down. The prompt tests seed the preference files before building
 * the activity, because setup itself reads and advances those counts.
 */
package com.renrarix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.renrarix.music.App;
import com.renrarix.music.MusicHost;
import com.renrarix.music.R;

import host.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/** What the app does at each start besides the library: the update check and the prompts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Milliseconds in a day, 86,400,000; the product is a long because its last factor is 1000L.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void setUp() throws Exception {
        MusicHost.testDevice();
    }

    @Test
    public void aForcingConfigOpensForceUpdateWhichSendsToTheStore() throws Exception {
        AppServer server = MusicHost.server(
                "{\"force_update\": true, \"version_codes\": [2], \"update_url\": \"com.renrarix.music.next\"}", null);
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // MainActivity does not finish by the time setup returns, so the test idles until it
            // finishes rather than checking at once.
            MusicHost.idleUntil(new MusicHost.Condition() {
                public boolean holds() {
                    return activity.isFinishing();
                }
            });
            // The activity started just before finishing must be ForceUpdateActivity, and that
            // same intent is used to build it.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ForceUpdateActivity.class.getName(), next.getComponent().getClassName());
            ForceUpdateActivity update = Robolectric.buildActivity(ForceUpdateActivity.class, next).setup().get();
            update.findViewById(R.id.button).performClick();
            assertEquals("market://details?id=com.renrarix.music.next",
                    shadowOf(update).getNextStartedActivity().getDataString());
        } finally {
            MusicHost.stopServer(server);
        }
    }

    @Test
    public void aConfigListingThisVersionLetsItRun() throws Exception {
        // The config a run gets: it forces an update on every version but this one.
        String config = new String(Files.readAllBytes(Paths.get(getClass().getResource("/server/config.json").toURI())));
        AppServer server = MusicHost.server(config, null);
        // A one-element array lets the anonymous listener, which can only capture final locals,
        // hand the finished request back to the test.
        final Request[] answered = new Request[1];
        // The listener is registered before the activity is built, so the config request's
        // REQUEST_FINISHED event cannot be missed.
        App.getAppVersion().addRequestEventListener(new RequestQueue.RequestEventListener() {
            public void onRequestEvent(Request request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    answered[0] = request;
                }
            }
        });
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            MusicHost.idleUntil(new MusicHost.Condition() {
                public boolean holds() {
                    return answered[0] != null;
                }
            });
            // Only a config the stand-in gave and the app parsed is kept in the cache.
            assertNotNull(App.getAppVersion().getCache().get(answered[0].getCacheKey()));
            // The screen neither finishes nor starts another activity, so the version listed in
            // the config is let through.
            assertFalse(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            MusicHost.stopServer(server);
        }
    }

    /**
     * The offer needs the tenth launch and a first launch at least a week back. Seeding a count of
     * 9 and a date 8 days ago makes the launch counted during setup the tenth.
     */
    @Test
    public void theUpgradeIsOfferedFromTheTenthLaunchOnceAWeekHasPassed() {
        prefs(".upgrade").edit().putLong("launch_count", 9)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 8 * DAY).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getTitle().toString().startsWith("Upgrade"));
        // Accepting the offer opens the upgrade's store page and sets dontshowagain to true.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work runs on the main looper, so the looper is idled before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.renrarix.music.upgrade",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs(".upgrade").getBoolean("dontshowagain", false));
    }

    @Test
    public void fromTheTenthLaunchWithinTheWeekNeitherPromptShows() {
        prefs(".upgrade").edit().putLong("launch_count", 9)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 6 * DAY).commit();
        // An apprater count of 4 would make this launch the rating prompt's fifth, but the upgrade
        // check, six days into the week, holds it back.
        prefs("apprater").edit().putLong("launch_count", 4).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The upgrade counter goes from 9 to 10, while the apprater counter stays at 4: this
        // launch is not counted toward the rating prompt.
        assertEquals(10, prefs(".upgrade").getLong("launch_count", 0));
        assertEquals(4, prefs("apprater").getLong("launch_count", 0));
    }

    @Test
    public void theRatingPromptAsksOnTheFifthLaunchWhileNoUpgradeIsDue() {
        // With no .upgrade preferences seeded, setup counts this as apprater's fifth launch, and
        // the rating dialog opens.
        prefs("apprater").edit().putLong("launch_count", 4).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Rate this app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /**
     * Reads, by name, the same private preference files that the app's launches update, from the
     * Robolectric application.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
