/*
 * Tests the search screen against the library MusicHost.library() prepares. Typed text and system
 * search intents fill a list of matches grouped under Artists, Albums and Tracks headers. Tapping
 * a row opens a subset screen for artists and albums or plays a track. start builds the activity
 * from an intent and keeps its list. assertRows idles, then compares the count and each row's
 * title text, headers included.
 */
package com.renrarix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.music.MusicHost;
import com.renrarix.music.R;
import com.renrarix.music.util.MediaPacket;
import com.renrarix.music.util.PlaybackQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        MusicHost.library();
    }

    @Test
    public void typingShowsMatchesUnderHeadersAndEachTapDoesItsJob() throws Exception {
        start(new Intent());
        ((EditText) activity.findViewById(R.id.my_search_text)).setText("ro");
        // Matching works inside words and ignores case: "ro" finds Iron Valley through "ro" and
        // Stone Road through "Ro"; header and item rows both count.
        assertRows("Artists", "Iron Valley", "Albums", "Stone Road", "Tracks", "Stone Road");

        // The artist row opens the album subset screen with a MediaPacket under "packet"; the
        // album row at 3 opens the track subset screen; the track row at 5 plays.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubsetOfAlbumsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Iron Valley", ((MediaPacket) next.getSerializableExtra("packet")).getTitle());
        list.performItemClick(list.getChildAt(3), 3, 3);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubsetOfTracksActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Stone Road", ((MediaPacket) next.getSerializableExtra("packet")).getTitle());
        list.performItemClick(list.getChildAt(5), 5, 5);
        assertEquals("Stone Road", PlaybackQueue.INSTANCE.getCurrentTitle());

        // A track row's overflow button opens a popup, while an artist row's overflow button is
        // hidden.
        list.getChildAt(5).findViewById(R.id.button_overflow).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.button_overflow).getVisibility());
    }

    @Test
    public void aSearchIntentFromTheSystemSearchesItsQuery() throws Exception {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_SEARCH).putExtra(SearchManager.QUERY, "stone");
        // The manifest must route the media search intent to this activity, and some activity must
        // handle ACTION_SEARCH.
        assertEquals(SearchActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_SEARCH), 0) != null);
        start(intent);
        // "stone" matches no artist, so no Artists header appears either.
        assertRows("Albums", "Stone Road", "Tracks", "Stone Road");

        ((EditText) activity.findViewById(R.id.my_search_text)).setText("nothing like it");
        // With no match the list is empty, headers included.
        assertRows();
        activity.findViewById(R.id.my_search_text).clearFocus();
        // After focus is cleared, the search key gives focus back to the text box.
        activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        assertTrue(activity.findViewById(R.id.my_search_text).hasFocus());

        // Without a query, the whole library: three headers, two artists, two albums, three tracks.
        start(new Intent(Intent.ACTION_SEARCH));
        shadowOf(Looper.getMainLooper()).idle();
        // Count only, because a list with ten rows may not lay out every row as a child.
        assertEquals(10, list.getCount());
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(android.R.id.list);
    }

    private void assertRows(String... texts) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(texts.length, list.getCount());
        for (int i = 0; i < texts.length; i++) {
            // Headers and items both carry their text in the same view id.
            assertEquals(texts[i], ((TextView) list.getChildAt(i).findViewById(R.id.track_pager_title_text))
                    .getText().toString());
        }
    }
}
