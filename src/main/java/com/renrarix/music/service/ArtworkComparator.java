package com.renrarix.music.service;

import com.renrarix.music.model.MediaKey;

import java.util.Comparator;

/**
 * Orders artwork keys by type, then by id, so every sync builds the covers in the same order.
 */
class ArtworkComparator implements Comparator<MediaKey> {
    @Override
    public int compare(MediaKey a, MediaKey b) {
        if (a.type != b.type) {
            return a.type < b.type ? -1 : 1;
        }
        return a.id < b.id ? -1 : (a.id == b.id ? 0 : 1);
    }
}
