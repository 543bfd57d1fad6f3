package com.renrarix.music.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatUtilsTest {
    /** The saved queue is read back with "media_store_id IN ( ... )" built from this list. */
    @Test
    public void joinsIdsWithCommasAndGivesEmptyTextForNoIds() {
        assertEquals("4, 9, -2", FormatUtils.joinLongs(new long[] {4, 9, -2}));
        assertEquals("", FormatUtils.joinLongs(new long[0]));
        assertEquals("", FormatUtils.joinLongs(null));
    }
}
