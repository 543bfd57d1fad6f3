package com.renrarix.music.ui;

import com.renrarix.music.model.TrackInfo;

/**
 * Track data plus the row type SearchFragment assigns: 0 album, 1 artist, 2 track, 3 group header.
 */
class SearchResultItem extends TrackInfo {
    public int type;
}
