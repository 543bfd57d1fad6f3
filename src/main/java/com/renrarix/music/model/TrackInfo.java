/*
 * Holds one track's metadata plus ids and artwork for its artist, album, genre and folder. Two
 * objects are equal when their data strings match, whatever the other fields hold.
 */
package com.renrarix.music.model;

/**
 * Metadata of a single track
 */
public class TrackInfo {
    public String folder;
    public long folderId;
    public String artist;
    public long artistId;
    public String album;
    public long albumId;
    public String directory;
    public String genre;
    public long genreId;
    public int track;
    public int type;
    public int memberCount;
    public long mediaStoreId;
    public String data;
    public String title;
    public String artwork;

    public String artistArtwork;
    public String folderArtwork;
    public String genreArtwork;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!(o instanceof TrackInfo)) return false;
        final TrackInfo trackInfo = (TrackInfo) o;
        // data must be non-null on this object; hashCode agrees with equals because both use data
        // only.
        return data.equals(trackInfo.data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }
}
