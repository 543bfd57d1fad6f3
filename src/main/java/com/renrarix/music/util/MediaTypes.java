package com.renrarix.music.util;

/**
 * The kinds of media the library groups tracks by, and the player's repeat and shuffle modes,
 * each with the int form that crosses the service binder and is stored in preferences.
 */
public class MediaTypes {

    /** The int form of a category is its position in this list. */
    public enum MediaCategory {
        Album, Artist, Genre, FolderList, Playlist, SingleTrack, Track;

        public static int toInt(MediaCategory category) {
            return category.ordinal();
        }

        public static MediaCategory fromValue(int value) {
            return values()[value];
        }
    }

    /** 0 is off, 1 repeats the current track, 2 repeats the whole queue. */
    public enum RepeatMode {
        None, One, All;

        public static int toInt(RepeatMode mode) {
            return mode.ordinal();
        }

        public static RepeatMode fromValue(int value) {
            return values()[value];
        }
    }

    /** 0 is off, 1 is on. */
    public enum ShuffleMode {
        Off, On;

        public static int toInt(ShuffleMode mode) {
            return mode.ordinal();
        }

        public static ShuffleMode fromValue(int value) {
            return values()[value];
        }
    }
}
