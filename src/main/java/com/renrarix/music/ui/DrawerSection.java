package com.renrarix.music.ui;

import android.support.v4.app.Fragment;

import com.renrarix.music.App;
import com.renrarix.music.R;

/**
 * The sections the home screen's drawer switches between: each has a title, its drawer entry and
 * the fragment shown for it.
 */
enum DrawerSection {
    LIBRARY(R.string.library, R.id.drawer_navi_library),
    PLAYLISTS(R.string.playlists, R.id.drawer_navi_playlists),
    FOLDERS(R.string.folders, R.id.drawer_navi_folders);

    private final int titleResId;
    private final int navId;

    DrawerSection(int titleResId, int navId) {
        this.titleResId = titleResId;
        this.navId = navId;
    }

    /** The action-bar title, also the tag of the section's fragment. */
    String getTitle() {
        return App.getContext().getString(titleResId);
    }

    int getNavId() {
        return navId;
    }

    Fragment createFragment() {
        switch (this) {
            case PLAYLISTS:
                return new PlaylistsFragment();
            case FOLDERS:
                return new FoldersFragment();
            default:
                return new LibraryBrowserFragment();
        }
    }
}
