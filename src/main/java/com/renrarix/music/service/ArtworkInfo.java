package com.renrarix.music.service;

/**
 * The cover paths stored for one track's folder, genre and artist, kept across a rescan.
 */
class ArtworkInfo {
    String folderArtwork;
    String genreArtwork;
    String artistArtwork;
}
