/*
 * Drives MainActivity's navigation drawer and menu. One test checks that each drawer entry swaps
 * the fragment in the content pane and sets the action bar title, and that the chosen section
 * returns after a recreation. The other checks which activity each drawer entry or the search menu
 * item starts. The playback service is created before the activity, and the equalizer check
 * compares against its session id.
 */
package com.renrarix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.renrarix.music.MusicHost;
import com.renrarix.music.R;
import com.renrarix.music.service.MediaPlaybackService;
import com.renrarix.music.service.MusicPlayerServiceStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private ActivityController<MainActivity> controller;
    private MediaPlaybackService service;

    @Before
    public void setUp() throws Exception {
        MusicHost.testDevice();
        service = MusicHost.playbackService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private Fragment content() {
        // Idles the main looper first, so pending fragment transactions are committed before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.content_pane);
    }

    @Test
    public void drawerSwitchesSectionsAndTheSectionSurvivesRecreation() {
        assertTrue(content() instanceof LibraryBrowserFragment);
        controller.get().findViewById(R.id.drawer_navi_playlists).performClick();
        assertTrue(content() instanceof PlaylistsFragment);
        // The drawer also sets the action bar title to the section's name.
        assertEquals("Playlists", controller.get().getSupportActionBar().getTitle());
        controller.get().findViewById(R.id.drawer_navi_folders).performClick();
        assertTrue(content() instanceof FoldersFragment);

        // Recreation rebuilds the activity from its saved state; the section picked last, Folders,
        // must come back.
        controller.recreate();
        assertTrue(content() instanceof FoldersFragment);
        assertEquals("Folders", controller.get().getSupportActionBar().getTitle());
        // The restored fragment is shown again, not a second copy beside the mini and full players.
        assertEquals(3, controller.get().getSupportFragmentManager().getFragments().size());

        controller.get().findViewById(R.id.drawer_navi_library).performClick();
        assertTrue(content() instanceof LibraryBrowserFragment);
    }

    @Test
    public void drawerAndMenuOpenTheOtherScreens() throws Exception {
        MainActivity activity = controller.get();
        activity.findViewById(R.id.drawer_navi_eq).performClick();
        Intent eq = shadowOf(activity).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), eq.getComponent().getClassName());
        // The equalizer works on the playing session.
        assertEquals(MusicPlayerServiceStub.asInterface(service.onBind(null)).getAudioSessionId(), eq.getIntExtra("session_id", -1));
        activity.findViewById(R.id.drawer_navi_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.drawer_navi_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
