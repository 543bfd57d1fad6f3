package com.renrarix.music.ui;

import static org.junit.Assert.assertEquals;

import com.renrarix.music.MusicHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void starts() throws Exception {
        MusicHost.emptyQueue();
        MusicHost.mediaStore(MusicHost.testMusic());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Library", activity.getSupportActionBar().getTitle());
    }
}
