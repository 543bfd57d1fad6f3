/*
 * Turns tracks into insert operations for the media store provider, one row per track in the
 * collection's iteration order. The list is only returned here, not applied.
 */
package com.renrarix.music.operations;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.renrarix.music.model.TrackInfo;
import com.renrarix.music.provider.MediaStoreUris;
import com.renrarix.music.util.ListFactory;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Inserts tracks
 */
public class TrackInsertOperations extends OperationBase {

    public TrackInsertOperations(Context context) {
        // The context goes into OperationBase's static field, replacing any context stored by an
        // earlier operation object.
        super(context);
    }

    public ArrayList buildInsertOperations(Collection<TrackInfo> trackInfoCollection) {
        final ArrayList ops = ListFactory.newList();
        // An empty collection yields an empty list; a null entry would fail on track.data.
        for (TrackInfo track : trackInfoCollection) {
            final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(MediaStoreUris.CONTENT_URI);
            // Every field except type is copied, with each column named after its field in snake
            // case; null strings are passed through as null values.
            builder.withValue("data", track.data);
            builder.withValue("artist", track.artist);
            builder.withValue("album", track.album);
            builder.withValue("genre", track.genre);
            builder.withValue("track", track.track);
            builder.withValue("directory", track.directory);
            builder.withValue("folder", track.folder);
            builder.withValue("title", track.title);
            builder.withValue("artwork", track.artwork);
            builder.withValue("member_count", track.memberCount);
            builder.withValue("media_store_id", track.mediaStoreId);
            builder.withValue("artist_id", track.artistId);
            builder.withValue("genre_id", track.genreId);
            builder.withValue("folder_id", track.folderId);
            builder.withValue("album_id", track.albumId);
            builder.withValue("genre_artwork", track.genreArtwork);
            builder.withValue("folder_artwork", track.folderArtwork);
            builder.withValue("artist_artwork", track.artistArtwork);
            ops.add(builder.build());
        }
        return ops;
    }

}
