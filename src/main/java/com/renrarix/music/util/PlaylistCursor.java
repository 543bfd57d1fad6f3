package com.renrarix.music.util;

import android.content.Context;
import android.content.Intent;
import android.database.AbstractCursor;
import android.os.RemoteException;

import com.renrarix.music.model.TrackInfo;
import com.renrarix.music.service.IMusicPlayerService;

import java.util.ArrayList;

/**
 * The play queue as a cursor, one row per queued track in play order, with the columns of
 * TrackColumns.TRACK_COLUMNS. Moving or removing a row changes the queue itself, announces
 * queuechanged and reads the rows again, so the list shows the queue as it now is.
 */
public class PlaylistCursor extends AbstractCursor {
    private final Context context;
    private final IMusicPlayerService service;
    private final ArrayList rows = new ArrayList();

    public PlaylistCursor(Context context, IMusicPlayerService service) {
        this.context = context;
        this.service = service;
        readQueue();
    }

    private void readQueue() {
        rows.clear();
        PlaybackQueue queue = PlaybackQueue.INSTANCE;
        for (int i = 0; i < queue.size(); i++) {
            rows.add(queue.getItem(i));
        }
    }

    public void moveItem(int from, int to) {
        PlaybackQueue.INSTANCE.moveItem(from, to);
        queueChanged();
    }

    /** Removing the playing track moves playback on to the track that takes its place. */
    public void removeItem(int which) {
        PlaybackQueue queue = PlaybackQueue.INSTANCE;
        boolean wasCurrent = which == queue.getCurrentIndex();
        queue.removeItem(which);
        if (wasCurrent) {
            try {
                // The queue now points at the row before the removed one; the row that took its
                // place (the last row when the last was removed) plays instead.
                service.setQueuePosition(Math.min(which, queue.size() - 1));
            } catch (RemoteException ignored) {
            }
        }
        queueChanged();
    }

    private void queueChanged() {
        PlaybackQueue.INSTANCE.saveQueue();
        readQueue();
        context.sendBroadcast(new Intent("com.renrarix.musicmobi.pixi.musicplayer.queuechanged")
                .setPackage(context.getPackageName()));
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public String[] getColumnNames() {
        return TrackColumns.TRACK_COLUMNS;
    }

    @Override
    public String getString(int column) {
        TrackInfo track = (TrackInfo) rows.get(getPosition());
        switch (column) {
            case 1:
                return track.title;
            case 2:
                return track.artwork;
            case 4:
                return track.artist;
            case 6:
                return track.album;
            case 8:
                return track.data;
            case 9:
                return track.genre;
            case 12:
                return track.directory;
            case 13:
                return track.folder;
            case 14:
                return track.folderArtwork;
            case 15:
                return track.genreArtwork;
            case 16:
                return track.artistArtwork;
            default:
                return String.valueOf(getLong(column));
        }
    }

    @Override
    public long getLong(int column) {
        TrackInfo track = (TrackInfo) rows.get(getPosition());
        switch (column) {
            case 0:
                return getPosition();
            case 3:
                return track.mediaStoreId;
            case 5:
                return track.artistId;
            case 7:
                return track.albumId;
            case 10:
                return track.genreId;
            case 11:
                return track.folderId;
            case 17:
                return track.track;
            default:
                return Long.parseLong(getString(column));
        }
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return getLong(column);
    }

    @Override
    public double getDouble(int column) {
        return getLong(column);
    }

    @Override
    public boolean isNull(int column) {
        return getString(column) == null;
    }
}
