/*
 * Turns a track list into insert operations for the playlist provider, one row per non-null track,
 * holding its media store id and list position.
 */
package com.renrarix.music.operations;

import android.content.ContentProviderOperation;

import com.renrarix.music.model.TrackInfo;
import com.renrarix.music.provider.PlaylistUris;
import com.renrarix.music.util.ListFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Inserts playlist
 */
public class PlaylistInsertOperations {

    public PlaylistInsertOperations() {
    }

    public ArrayList buildInsertOperations(List<TrackInfo> info) {
        final ArrayList ops = ListFactory.newList();
        for (int i = 0; i < info.size(); i++) {
            final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(PlaylistUris.CONTENT_URI);
            final TrackInfo trackInfo = info.get(i);
            // Null entries are skipped but still use up a position: [a, null, b] gives indices 0
            // and 2.
            if (trackInfo != null) {
                builder.withValue("media_store_id", trackInfo.mediaStoreId);
                builder.withValue("playlist_index", i);
                ops.add(builder.build());
            }
        }
        return ops;
    }

}
