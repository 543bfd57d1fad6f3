/*
 * Holds one process-wide playback queue: an ordered list of tracks, the current position in it, a
 * shuffled copy of the same tracks with its own position, and a newest-first history of shuffled
 * picks, plus repeat and shuffle modes. Tracks enter through insertItems, which loadItems feeds
 * from a media query and restoreQueue feeds from a saved playlist table. next, previous and
 * hasNext read the modes to step either through items in order or through shuffledItems. In
 * shuffle mode currentIndex is kept equal to the position in items of the track at shuffleIndex.
 * saveQueue writes the list to a content provider and the modes and index to shared preferences.
 */
package com.renrarix.music.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.renrarix.music.App;
import com.renrarix.music.model.TrackInfo;
import com.renrarix.music.operations.PlaylistInsertOperations;
import com.renrarix.music.provider.MediaStoreUris;
import com.renrarix.music.provider.PlaylistUris;
import com.renrarix.music.util.MediaTypes.MediaCategory;
import com.renrarix.music.util.MediaTypes.RepeatMode;
import com.renrarix.music.util.MediaTypes.ShuffleMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public enum PlaybackQueue {
    /**
     * A single enum constant gives exactly one instance per class loader, so every caller shares
     * the same queue state.
     */
    INSTANCE;

    private static final String TAG = PlaybackQueue.class.getSimpleName();

    /**
     * Guards the lists and both indexes. Public methods call each other while holding it
     * (getCurrentTitle calls getCurrentItem, for example), which works because Java monitors are
     * reentrant.
     */
    private Object lock = new Object();
    private ShuffleMode shuffleMode = ShuffleMode.Off;
    private RepeatMode repeatMode = RepeatMode.None;
    /**
     * -1 means no current track, as on a fresh or cleared queue. insertItems raises it to 0 once
     * anything is added.
     */
    private int currentIndex = -1;
    /**
     * Position within shuffledItems. It stays -1 until anchorShuffle runs, and only means
     * something while shuffle is on.
     */
    private int shuffleIndex = -1;
    private ArrayList items = new ArrayList();
    /**
     * Holds the same TrackInfo objects as items, in random order. It is kept up to date even with
     * shuffle off, so that switching shuffle on only needs re-anchoring.
     */
    private ArrayList shuffledItems = new ArrayList();
    /**
     * Newest pick first: next pushes onto the front, previous pops it. next trims it to the queue
     * length, and hasNext compares against that bound.
     */
    private LinkedList history = new LinkedList();

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns null when currentIndex is out of range, for example -1 after clear, so the getters
     * below fall back to their defaults.
     */
    public TrackInfo getCurrentItem() {
        synchronized (lock) {
            TrackInfo current = null;
            if (currentIndex >= 0 && currentIndex < items.size()) {
                current = (TrackInfo) items.get(currentIndex);
            }
            return current;
        }
    }

    /**
     * This getter and the five after it return "" for text fields and -1 for ids when no track is
     * current.
     */
    public String getCurrentTitle() {
        synchronized (lock) {
            TrackInfo current = getCurrentItem();
            return current != null ? current.title : "";
        }
    }

    public String getCurrentAlbum() {
        synchronized (lock) {
            TrackInfo current = getCurrentItem();
            return current != null ? current.album : "";
        }
    }

    public String getCurrentArtist() {
        synchronized (lock) {
            TrackInfo current = getCurrentItem();
            return current != null ? current.artist : "";
        }
    }

    public String getCurrentPath() {
        synchronized (lock) {
            TrackInfo current = getCurrentItem();
            return current != null ? current.data : "";
        }
    }

    public long getCurrentMediaStoreId() {
        synchronized (lock) {
            TrackInfo current = getCurrentItem();
            return current != null ? current.mediaStoreId : -1;
        }
    }

    public long getCurrentAlbumId() {
        synchronized (lock) {
            TrackInfo current = getCurrentItem();
            return current != null ? current.albumId : -1;
        }
    }

    public long getCurrentArtistId() {
        synchronized (lock) {
            TrackInfo current = getCurrentItem();
            return current != null ? current.artistId : -1;
        }
    }

    /**
     * Bounds-checks through getItem, so any index outside 0..size()-1 gives -1 rather than an
     * exception.
     */
    public long getItemAlbumId(int index) {
        synchronized (lock) {
            TrackInfo current = getItem(index);
            return current != null ? current.albumId : -1;
        }
    }

    /**
     * Clamps the index into 0..size()-1. On an empty queue both checks run and the index ends at
     * -1, so asking for index 3 on an empty queue leaves currentIndex at -1.
     */
    public void setCurrentIndex(int index) {
        synchronized (lock) {

            // Sanity checks
            if (index < 0) {
                index = 0;
            }
            if (index >= size()) {
                index = size() - 1;
            }
            if (index != currentIndex) {
                currentIndex = index;

                // If we are in shuffle mode we need to update
                // the history to mark this as the next item
                if (shuffleMode == ShuffleMode.On) {

                    // Find where the item is and swap it with the
                    // "next" shuffle index
                    int indexInShuffle = shuffledItems.indexOf(items.get(
                            currentIndex));

                    // If its after where we are then add it to our history and
                    // move the rest down
                    if (indexInShuffle > shuffleIndex) {
                        // Example: shuffleIndex 2 and the chosen track in slot 5. It moves to slot
                        // 3 and shuffleIndex becomes 3, so next() continues from slot 4 with the
                        // rest of the shuffled order kept.
                        TrackInfo track = (TrackInfo) shuffledItems.remove(indexInShuffle);
                        shuffledItems.add(shuffleIndex + 1, track);

                        // Add it to the front of the history as the next item
                        history.addFirst(track);
                        ++shuffleIndex;
                    } else if (indexInShuffle < shuffleIndex) {

                        // If its before where we are then drop the history
                        // entries back to that point
                        while (shuffleIndex != indexInShuffle) {
                            // Example: shuffleIndex 4 and the chosen track in slot 1. Three
                            // history entries are popped and shuffleIndex lands on 1, so
                            // previous() walks back from there.
                            --shuffleIndex;
                            history.removeFirst();
                        }

                    }

                }
            }

        }
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * In shuffle mode with an anchor, the caller's newItems list is changed: the unplayed shuffled
     * tail is appended to it and the whole list is shuffled.
     */
    public void insertItems(int index, List newItems) {
        synchronized (lock) {
            if (!newItems.isEmpty()) {
                Log.i(TAG, "Adding list : index " + index + " size " + newItems.size());
                items.addAll(index, newItems);

                // Fix current index
                if (currentIndex >= index) {
                    // Keeps the same track current. Example: current 3 with 2 tracks inserted at
                    // index 1 gives current 5. An insert at exactly the current index also shifts
                    // it.
                    currentIndex += newItems.size();
                }
                // The first insert into an empty queue makes its first track current.
                if (currentIndex < 0) {
                    currentIndex = 0;
                }

                // We want the items that are already before our current
                // anchor to stay in the same order
                // so we leave that part and shuffle the rest
                if (shuffleMode == ShuffleMode.On && shuffleIndex >= 0) {

                    // No increment is needed because each remove slides the next element into slot
                    // i. Example: shuffled [A,B,C,D], shuffleIndex 1, new [X] gives newItems
                    // [X,C,D], which is shuffled and appended after [A,B].
                    for (int i = shuffleIndex + 1; i < shuffledItems.size(); ) {
                        newItems.add(shuffledItems.remove(i));
                    }

                    Collections.shuffle(newItems, new Random(System.currentTimeMillis()));
                    shuffledItems.addAll(newItems);

                } else {

                    // Either we are starting from an empty list
                    // or our entire history as been cleared
                    // so we set it up
                    shuffledItems.addAll(newItems);
                    // This branch also runs with shuffle off, reshuffling the whole list so it
                    // always holds every queued track.
                    Collections.shuffle(shuffledItems, new Random(System.currentTimeMillis()));
                }

                // Failsafe
                if (shuffleMode == ShuffleMode.On && shuffleIndex < 0) {
                    // Covers a first insert while shuffle is already on, when no anchor exists
                    // yet.
                    anchorShuffle();
                }
            }
        }
    }

    /**
     * Returns null rather than throwing for an index outside 0..size()-1.
     */
    public TrackInfo getItem(int index) {
        synchronized (lock) {
            TrackInfo item = null;
            if (index >= 0 && index < items.size()) {
                item = (TrackInfo) items.get(index);
            }
            return item;
        }
    }

    public int size() {
        synchronized (lock) {
            return items.size();
        }
    }

    /**
     * Resets the lists and indexes to their initial state. The shuffle and repeat modes are kept.
     */
    public void clear() {
        synchronized (lock) {
            items.clear();
            shuffledItems.clear();
            history.clear();
            currentIndex = -1;
            shuffleIndex = -1;
        }
    }

    /**
     * Callers hold the lock, and currentIndex must point into items. Moving the current track to
     * slot 0 makes shuffled play start from what is playing now.
     */
    private void anchorShuffle() {
        if (!items.isEmpty()) {

            // Find where the current item is
            shuffleIndex = 0;
            int indexInShuffle = shuffledItems.indexOf(items.get(
                    currentIndex));

            // Re-arrange the shuffle list to make it first
            TrackInfo track = (TrackInfo) shuffledItems.remove(indexInShuffle);
            shuffledItems.add(0, track);

            // Push it onto the history
            history.addFirst(track);
        }
    }

    /**
     * Any change clears history. Switching on re-anchors on the current track, while the shuffled
     * order itself is kept.
     */
    private void setShuffleMode(ShuffleMode shuffleMode) {
        synchronized (lock) {
            if (this.shuffleMode != shuffleMode) {
                this.shuffleMode = shuffleMode;

                this.history.clear();

                if (this.shuffleMode == ShuffleMode.On) {
                    anchorShuffle();
                }

                // Switch repeat-one to repeat-all whenever the shuffle mode changes
                if (repeatMode == RepeatMode.One) {
                    repeatMode = RepeatMode.All;
                }

            }
        }
    }

    public void toggleShuffle() {
        synchronized (lock) {
            if (shuffleMode == ShuffleMode.Off) {
                setShuffleMode(ShuffleMode.On);
            } else {
                setShuffleMode(ShuffleMode.Off);
            }
        }
    }

    public ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    private void setRepeatMode(RepeatMode repeatMode) {
        synchronized (lock) {
            // Turning shuffle off here would switch repeat One to All inside setShuffleMode. The
            // assignment after it then sets the requested mode, so One sticks.
            if (repeatMode == RepeatMode.One) {
                setShuffleMode(ShuffleMode.Off);
            }
            this.repeatMode = repeatMode;
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    /**
     * Cycles None to All to One and back to None. Entering One also turns shuffle off.
     */
    public void cycleRepeatMode() {
        synchronized (lock) {
            switch (repeatMode) {
                case None:
                    setRepeatMode(RepeatMode.All);
                    break;
                case One:
                    setRepeatMode(RepeatMode.None);
                    break;
                case All:
                    setRepeatMode(RepeatMode.One);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * With repeat One the position does not move, so the same track plays again.
     */
    public void next() {
        synchronized (lock) {
            if (repeatMode != RepeatMode.One) {
                if (shuffleMode == ShuffleMode.On) {
                    ++shuffleIndex;
                    // Wraps around. With 4 shuffled tracks, shuffleIndex 3 becomes 0. Whether play
                    // should stop is decided by hasNext, not here.
                    if (shuffleIndex >= shuffledItems.size()) {
                        shuffleIndex = 0;
                    }
                    TrackInfo track = (TrackInfo) shuffledItems.get(shuffleIndex);

                    currentIndex = items.indexOf(track);
                    history.addFirst(track);
                    while (history.size() > items.size()) {
                        history.removeLast();
                    }
                } else {
                    ++currentIndex;
                    // Wraps to the first track whatever the repeat mode, for the same reason.
                    if (currentIndex >= items.size()) {
                        currentIndex = 0;
                    }
                }
            }
        }
    }

    /**
     * With repeat One nothing moves. In shuffle mode, a history of exactly one entry (the anchor)
     * keeps the position.
     */
    public void previous() {
        synchronized (lock) {
            if (repeatMode != RepeatMode.One) {
                if (shuffleMode == ShuffleMode.On) {
                    if (history.size() != 1) {
                        if (!history.isEmpty()) {
                            history.removeFirst();
                        }
                        --shuffleIndex;
                        if (shuffleIndex < 0) {
                            // Stepping back from slot 0 wraps to the last shuffled track.
                            shuffleIndex = shuffledItems.size() - 1;
                        }
                        TrackInfo prevTrack = (TrackInfo) shuffledItems.get(shuffleIndex);
                        currentIndex = items.indexOf(prevTrack);
                    }
                } else {
                    --currentIndex;
                    if (currentIndex < 0) {
                        currentIndex = items.size() - 1;
                    }
                }
            }
        }
    }

    /**
     * Returns false only when repeat is None and either shuffle is off with currentIndex on or
     * past the last track, or shuffle is on and history is as long as the queue. Example: 5 tracks
     * with shuffle on; after the anchor and four next() calls, history holds 5 and this returns
     * false.
     */
    public boolean hasNext() {
        boolean hasNext = true;
        synchronized (lock) {

            // With repeat on, the queue never ends.
            if (repeatMode == RepeatMode.None &&
                    (shuffleMode != ShuffleMode.On
                            || history.size() == size())) {

                if (repeatMode == RepeatMode.None
                        && shuffleMode == ShuffleMode.Off) {

                    // Without shuffle, the queue ends at its last item
                    if (currentIndex >= items.size() - 1) {
                        hasNext = false;
                    }

                } else {

                    // The shuffle history has the same size as the queue,
                    // so every item has been played
                    hasNext = false;
                }
            }
        }
        return hasNext;
    }

    /**
     * Removes by play-order index. Throws IndexOutOfBoundsException for an index out of range.
     * Removing the last track leaves the queue cleared. Otherwise currentIndex is clamped to at
     * least 0, and in shuffle mode it is set again from the shuffle position.
     */
    public TrackInfo removeItem(int index) {
        synchronized (lock) {
            TrackInfo item = (TrackInfo) items.get(index);
            items.remove(index);
            if (items.isEmpty()) {
                // Nothing is left to point at: the queue is empty, as a cleared one is.
                clear();
                return item;
            }

            // Fix current index
            if (currentIndex >= index) {
                // Example: current 4 with index 2 removed gives current 3. Removing the current
                // track itself makes the track before it current (2 becomes 1).
                currentIndex--;
            }
            if (currentIndex < 0) {
                currentIndex = 0;
            }

            // Scans from the end, removes the first equal entry it meets, then stops. shuffleIndex
            // and history are adjusted only when that slot is at or before the shuffle position.
            for (int i = shuffledItems.size() - 1; i >= 0; --i) {
                if (item.equals(shuffledItems.get(i))) {

                    shuffledItems.remove(i);
                    if (i == shuffleIndex) {
                        //This was the shuffle that we just played, add the 'next' one to our history,
                        //so that it is played next if using prev.
                        history.remove(item);
                        // The entry that slid into the removed slot becomes the current shuffle
                        // track and is pushed onto history; past the end it wraps to the start,
                        // as next() does.
                        if (shuffleIndex >= shuffledItems.size()) {
                            shuffleIndex = 0;
                        }
                        history.addFirst(shuffledItems.get(shuffleIndex));
                    } else if (i < shuffleIndex) {
                        //This was played before the current item, adjust pointer back to stay
                        //correct in the history
                        history.remove(item);
                        // history.remove drops only the first equal entry found.
                        shuffleIndex--;
                    }
                    break;
                }
            }
            if (shuffleMode == ShuffleMode.On) {
                // Re-derives currentIndex from the shuffle position, overriding the adjustment
                // made above.
                currentIndex = items.indexOf(shuffledItems.get(shuffleIndex));
            }
            return item;
        }
    }

    /**
     * Linear scan that returns the first track whose data equals path. A null path gives -1, and
     * null entries are skipped.
     */
    private int indexOfPath(String path) {
        if (path != null) {
            for (int i = 0; i < items.size(); i++) {
                TrackInfo item = (TrackInfo) items.get(i);
                if (item != null && path.equals(item.data)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Rescans from the start after each removal because removeItem shifts later indexes. Returns
     * how many tracks were removed, 0 when none match.
     */
    public int removeAllByPath(String path) {
        synchronized (lock) {

            int removeCount = 0;
            int firstOccurence;
            do {
                firstOccurence = indexOfPath(path);
                if (firstOccurence >= 0) {
                    ++removeCount;
                    removeItem(firstOccurence);
                }
            } while (firstOccurence >= 0);
            return removeCount;
        }
    }

    /**
     * Inclusive range test that accepts its bounds in either order. isBetween(3, 5, 1) is true;
     * when lower equals upper, only that value passes.
     */
    private boolean isBetween(int val, int lower, int upper) {
        boolean inBounds = true;
        if (lower < upper) {
            if (val < lower || val > upper) {
                inBounds = false;
            }
        } else {
            if (val < upper || val > lower) {
                inBounds = false;
            }
        }
        return inBounds;
    }

    /**
     * Only the upper bound is clamped. shuffledItems is left as it was, so the shuffled order is
     * unaffected by a move.
     */
    public void moveItem(int start, int end) {
        synchronized (lock) {
            if (start != end) {

                if (start >= size()) {
                    start = size() - 1;
                }
                if (end >= size()) {
                    end = size() - 1;
                }

                TrackInfo item = (TrackInfo) items.get(start);
                items.remove(start);
                items.add(end, item);

                // ADJUST CURRENT INDEX
                // If this anchor and it's currently playing,
                // now it becomes the end position
                if (currentIndex == start) {
                    currentIndex = end;
                } else if (isBetween(currentIndex, start, end)) {
                    // Else if the item is playing between the start and end
                    // then adjust it up/down by a spot depending on the direction
                    // that the item is coming from
                    if (start < end) {
                        // Example with 6 tracks, moving 1 to 4: a current 3 becomes 2, and a
                        // current 4 becomes 3 because the track at 4 slid down.
                        currentIndex--;
                    } else {
                        // Example moving 4 to 1: a current 2 becomes 3.
                        currentIndex++;
                    }
                }
            }
        }
    }

    /**
     * The two branches read different column layouts, chosen by fromPlaylistOrigin. A row is kept
     * only if its data path exists as a file. Any exception, such as a null path in the File
     * constructor, skips that row. An empty cursor gives an empty list.
     */
    private List readItems(Cursor cursor, boolean fromPlaylistOrigin) {
        List tracks = new ArrayList(cursor.getCount());
        if (cursor.moveToFirst()) {
            int idx = 0;
            do {
                TrackInfo item = new TrackInfo();
                if (fromPlaylistOrigin) {
                    item.data = cursor.getString(5);
                    item.title = cursor.getString(1);
                    item.album = cursor.getString(7);
                    item.artist = cursor.getString(2);
                    item.mediaStoreId = cursor.getLong(6);
                    item.artistId = cursor.getLong(3);
                    item.albumId = cursor.getLong(4);
                } else {
                    item.mediaStoreId = cursor.getLong(3);
                    item.title = cursor.getString(1);
                    item.data = cursor.getString(8);
                    item.artist = cursor.getString(4);
                    item.genre = cursor.getString(9);
                    item.album = cursor.getString(6);
                    item.track = cursor.getInt(17);
                    item.directory = cursor.getString(12);
                    item.artistId = cursor.getLong(5);
                    item.albumId = cursor.getLong(7);
                    item.genreId = cursor.getLong(10);
                    item.folderId = cursor.getLong(11);
                    item.folder = cursor.getString(13);
                }
                try {
                    File f = new File(item.data);
                    if (f.exists()) {
                        // idx always equals tracks.size(), so this appends.
                        tracks.add(idx, item);
                        ++idx;
                    }
                } catch (Exception ignore) {
                }
            } while (cursor.moveToNext());
        }
        return tracks;
    }

    /**
     * startIndex must be within 0..size(), or ArrayList.addAll throws. A null cursor adds nothing.
     */
    public void loadItems(int startIndex, long itemId, MediaCategory kind) {
        synchronized (lock) {
            Cursor c = MediaQueries.queryItems(itemId, kind);
            if (c != null) {
                insertItems(startIndex, readItems(c, kind == MediaCategory.Playlist));
                c.close();
            }
        }
    }

    /**
     * Ids follow play order in items, not the shuffled order.
     */
    public long[] getItemIds() {
        synchronized (lock) {
            long[] ids = new long[items.size()];
            for (int i = 0; i < ids.length; ++i) {
                ids[i] = ((TrackInfo) items.get(i)).mediaStoreId;
            }
            return ids;
        }
    }

    /**
     * Clears the queue and inserts the restored tracks under the current shuffle mode first. Only
     * then are the saved modes assigned directly, bypassing setShuffleMode, so history is not
     * cleared or re-anchored here. The saved index goes through setCurrentIndex's clamping: a
     * saved 10 with 6 restored tracks becomes 5. Absent keys fall back to the current values.
     */
    public void restoreQueue() {
        synchronized (lock) {
            List list = loadLastPlaylist();
            if (list != null && !list.isEmpty()) {
                clear();
                insertItems(0, list);

                SharedPreferences pidgetPreferences = App.getContext().getSharedPreferences("media_queue_settings", Context.MODE_PRIVATE);
                repeatMode = RepeatMode.fromValue(pidgetPreferences.getInt("repeat_mode", RepeatMode.toInt(repeatMode)));
                shuffleMode = ShuffleMode.fromValue(pidgetPreferences.getInt("shuffle_mode", ShuffleMode.toInt(shuffleMode)));
                setCurrentIndex(pidgetPreferences.getInt("current_track_number", currentIndex));
                Log.i(TAG, "Loaded last Playlist with size: " + list.size());
            } else {
                Log.i(TAG, "Faild to load last playlist!");
            }
        }
    }

    /**
     * Reads the saved playlist rows in playlist_index order and looks up each media id in a single
     * IN query. Returns null if a cursor or the lookup map is missing. Ids whose media row or file
     * is missing are left out.
     */
    private List loadLastPlaylist() {
        List result = null;
        Cursor currPlaylistCursor = MediaQueries.query(App.getContext(), PlaylistUris.CONTENT_URI, TrackColumns.TRACK_COLUMNS, null, null, "playlist_index");
        if (currPlaylistCursor == null) {
            Log.i(TAG, "Last playlist cursor was null");
        } else {
            Cursor mediaStoreCursor = buildMediaCursor(currPlaylistCursor);
            if (mediaStoreCursor == null) {
                Log.i(TAG, "Media cursor for last playlist cursor was null");
            } else {
                HashMap mediaById = readMapById(mediaStoreCursor);
                mediaStoreCursor.close();
                if (mediaById == null || mediaById.isEmpty()) {
                    Log.i(TAG, "Media list for last playlist cursor was empty");
                } else {
                    result = new ArrayList(currPlaylistCursor.getCount());
                    currPlaylistCursor.moveToFirst();
                    do {
                        // getLong autoboxes to Long, matching the boxed keys put by readMapById.
                        // An id saved twice yields the same TrackInfo object twice in the list.
                        Object item = mediaById.get(currPlaylistCursor.getLong(3));
                        if (item != null) {
                            result.add(item);
                        }
                    } while (currPlaylistCursor.moveToNext());
                }
            }
            currPlaylistCursor.close();
        }
        return result;
    }

    /**
     * Keys by mediaStoreId, so a later row with the same id replaces an earlier one. Rows whose
     * file does not exist, or whose path throws, are left out.
     */
    private HashMap readMapById(Cursor cursor) {
        HashMap map = new HashMap();
        if (cursor.moveToFirst()) {
            do {
                TrackInfo item = new TrackInfo();
                item.mediaStoreId = cursor.getLong(3);
                item.title = cursor.getString(1);
                item.data = cursor.getString(8);
                item.artist = cursor.getString(4);
                item.genre = cursor.getString(9);
                item.album = cursor.getString(6);
                item.artistId = cursor.getLong(5);
                item.albumId = cursor.getLong(7);
                item.genreId = cursor.getLong(10);
                try {
                    File f = new File(item.data);
                    if (f.exists()) {
                        map.put(item.mediaStoreId, item);
                    }
                } catch (Exception ignore) {
                }
            } while (cursor.moveToNext());
        }
        return map;
    }

    /**
     * Collects the id in column 3 of each playlist row into one IN clause. The playlist cursor is
     * left moved past its rows, which is why loadLastPlaylist calls moveToFirst again.
     */
    private Cursor buildMediaCursor(Cursor cursor) {
        long[] idList = new long[cursor.getCount()];
        if (cursor.moveToFirst()) {
            for (int i = 0; i < idList.length; i++) {
                idList[i] = cursor.getLong(3);
                cursor.moveToNext();
            }
        }
        String where = "media_store_id IN ( " + FormatUtils.joinLongs(idList) + " )";
        return MediaQueries.query(App.getContext(), MediaStoreUris.CONTENT_URI, TrackColumns.TRACK_COLUMNS, where, null, null);
    }

    /**
     * The delete comes first in the same batch, so the stored table is replaced, not appended to.
     * Preferences are committed synchronously before the batch. A failing batch is only logged,
     * and by then the modes and index are already saved.
     */
    public void saveQueue() {
        synchronized (lock) {
            ArrayList ops = new ArrayList();

            //Clear table
            ops.add(ContentProviderOperation.newDelete(PlaylistUris.CONTENT_URI).build());

            //Add current playlist
            if (items != null && !items.isEmpty()) {
                PlaylistInsertOperations insertOps = new PlaylistInsertOperations();
                ops.addAll(insertOps.buildInsertOperations(items));
            }

            SharedPreferences pidgetPreferences = App.getContext().getSharedPreferences("media_queue_settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pidgetPreferences.edit();
            edit.putInt("repeat_mode", RepeatMode.toInt(repeatMode));
            edit.putInt("shuffle_mode", ShuffleMode.toInt(shuffleMode));
            edit.putInt("current_track_number", currentIndex);
            edit.commit();

            try {
                App.getContext().getContentResolver().applyBatch("com.renrarix.music", ops);
                Log.i(TAG, "batch complete, Playlist save, length:" + items.size());
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Queries outside the lock and takes it only for the update loop. Matches queue entries by
     * file path in column 8 rather than by id, and updates title, artist and album on every match.
     * Returns false when the cursor is null or empty, or when nothing matches.
     */
    public boolean refreshItem(long id) {
        boolean exists = false;
        Cursor c = MediaQueries.queryItems(id, MediaCategory.SingleTrack);
        if (c != null && c.moveToFirst()) {
            synchronized (lock) {
                for (TrackInfo item : (ArrayList<TrackInfo>) items) {
                    if (item.data.equals(c.getString(8))) {
                        Log.i(TAG, "Update Media List Item: " + item.title);
                        item.title = c.getString(1);
                        item.artist = c.getString(4);
                        item.album = c.getString(6);
                        exists = true;
                    }
                }
            }
        }
        if (c != null) {
            c.close();
        }
        return exists;
    }
}
