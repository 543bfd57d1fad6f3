/*
 * Checks the settings screen. Three entries carry intents for feedback, sharing and an upgrade
 * store page. The rebuild entry asks for confirmation before starting MetaSyncService, and running
 * that scan must leave three tracks in the track table. app is the application's shadow, used to
 * see which services were started; setUp clears them so only settings-started ones remain.
 */
package com.renrarix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.Preference;

import com.renrarix.music.MusicHost;
import com.renrarix.music.R;
import com.renrarix.music.provider.MediaStoreUris;
import com.renrarix.music.service.MetaSyncService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity activity;
    private ShadowApplication app;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        app = shadowOf(RuntimeEnvironment.getApplication());
        // The app's start asks for the first scan; these tests look at the ones settings ask for.
        app.clearStartedServices();
    }

    @Test
    public void entriesOpenFeedbackShareAndUpgrade() {
        // These entries open screens only through the intents attached to them, so reading the
        // intents is enough.
        Intent feedback = activity.findPreference("pref_key_feedback").getIntent();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        Intent share = activity.findPreference("pref_key_share").getIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with a query naming the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.renrarix.music"));
        assertEquals("market://details?id=com.renrarix.music.upgrade",
                activity.findPreference("pref_key_upgrade").getIntent().getDataString());
    }

    @Test
    public void rebuildAsksThenRescansTheLibrary() throws Exception {
        // Prepares the test device before the rebuild so the scan below has files to find.
        MusicHost.testDevice();
        AlertDialog dialog = askToRebuild();
        // Showing the dialog starts nothing; only the positive button starts a service.
        assertNull(app.peekNextStartedService());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The started service is MetaSyncService; MusicHost.scan runs it here, and the track table
        // then holds three rows.
        Intent started = app.getNextStartedService();
        assertEquals(MetaSyncService.class.getName(), started.getComponent().getClassName());
        MusicHost.scan(started);
        Cursor tracks = activity.getContentResolver().query(MediaStoreUris.CONTENT_URI, null, null, null, null);
        assertEquals(3, tracks.getCount());
        tracks.close();
    }

    @Test
    public void cancellingTheRebuildScansNothing() {
        // The negative button closes the dialog without starting any service.
        askToRebuild().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.peekNextStartedService());
    }

    private AlertDialog askToRebuild() {
        Preference rebuild = activity.findPreference("rebuild_db");
        // The click listener must report the click as handled, and it shows the confirmation
        // dialog checked below.
        assertTrue(rebuild.getOnPreferenceClickListener().onPreferenceClick(rebuild));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's message comes from the settings_refresh_db_validation string resource.
        assertEquals(activity.getString(R.string.settings_refresh_db_validation),
                shadowOf(dialog).getMessage());
        return dialog;
    }
}
