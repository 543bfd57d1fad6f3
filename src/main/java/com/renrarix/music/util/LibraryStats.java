/*
 * Rounds library sizes up into coarse buckets and passes each bucket as a string label to
 * logTimedEvent under the SYSTEM category with value 0. Each report method works on its own and
 * keeps no state.
 */
package com.renrarix.music.util;

public class LibraryStats {

    /**
     * Each bound is an upper limit, and a count maps to the first bound it falls below. So 5 gives
     * "10", 120 gives "200", and 500 or more gives "1000".
     */
    public static void reportArtistCount(int value) {
        String s;

        if (value < 5)
            s = "5";
        else if (value < 10)
            s = "10";
        else if (value < 20)
            s = "20";
        else if (value < 30)
            s = "30";
        else if (value < 50)
            s = "50";
        else if (value < 100)
            s = "100";
        else if (value < 200)
            s = "200";
        else if (value < 300)
            s = "300";
        else if (value < 500)
            s = "500";
        else
            s = "1000";
        logTimedEvent("SYSTEM", "ARTIST_COUNT", s, 0);
    }

    /**
     * Bounds stop at 100, so any genre count of 100 or more, such as 150, is labelled "1000".
     */
    public static void reportGenreCount(int value) {
        String s;

        if (value < 5)
            s = "5";
        else if (value < 10)
            s = "10";
        else if (value < 20)
            s = "20";
        else if (value < 30)
            s = "30";
        else if (value < 50)
            s = "50";
        else if (value < 100)
            s = "100";
        else
            s = "1000";
        logTimedEvent("SYSTEM", "GENRE_COUNT", s, 0);
    }

    /**
     * Uses the same buckets as artist counts, so 250 albums gives "300".
     */
    public static void reportAlbumCount(int value) {
        String s;

        if (value < 5)
            s = "5";
        else if (value < 10)
            s = "10";
        else if (value < 20)
            s = "20";
        else if (value < 30)
            s = "30";
        else if (value < 50)
            s = "50";
        else if (value < 100)
            s = "100";
        else if (value < 200)
            s = "200";
        else if (value < 300)
            s = "300";
        else if (value < 500)
            s = "500";
        else
            s = "1000";
        logTimedEvent("SYSTEM", "ALBUM_COUNT", s, 0);
    }

    /**
     * Counts below 5000 round up to the next bound, for example 50 to 100 and 120 to 200. Counts
     * of 5000 or more are reported exactly, so 7321 gives "7321".
     */
    public static void reportFileCount(int value) {
        if (value < 50) {
            value = 50;
        } else if (value < 100) {
            value = 100;
        } else if (value < 200) {
            value = 200;
        } else if (value < 300) {
            value = 300;
        } else if (value < 500) {
            value = 500;
        } else if (value < 700) {
            value = 700;
        } else if (value < 1000) {
            value = 1000;
        } else if (value < 1500) {
            value = 1500;
        } else if (value < 2000) {
            value = 2000;
        } else if (value < 5000) {
            value = 5000;
        }
        logTimedEvent("SYSTEM", "FILE_COUNT2", value+"", 0);
    }

    /**
     * Truncates to whole multiples of 5000 and then reports that amount divided by 1000. So 12345
     * gives 2 and then "10", and 4999 gives "0".
     */
    public static void reportFileSync(long value) {
        value = value / 5000;
        logTimedEvent("SYSTEM", "FILE_SYNC", String.valueOf(value * 5), 0);
    }

    public static void logTimedEvent(String category, String action, String label, long value) {}
    public static void logEvent(String stringId) {}
}
