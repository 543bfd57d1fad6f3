/*
 * Supplies the four library tabs. Titles and fragments are parallel arrays indexed by page
 * position, so page 0 is genres and page 3 is tracks.
 */
package com.renrarix.music.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renrarix.music.App;
import com.renrarix.music.R;

public class LibraryPagerAdapter extends FragmentPagerAdapter {

	private final int[] titleIds = { R.string.genre_menu,
			R.string.artist_menu, R.string.album_menu, R.string.track_menu };
	/**
	 * Fragments are created once with the adapter and returned as they are for every getItem call;
	 * their order must match titleIds.
	 */
	private final Fragment[] fragments = { GenresFragment.newInstance(),
			ArtistsFragment.newInstance(), AlbumsFragment.newInstance(),
			TracksFragment.newInstance() };

	public LibraryPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public CharSequence getPageTitle(int index) {
		return App.getContext().getString(titleIds[index]);
	}

	@Override
	public int getCount() {
		// The count comes from the title array, so both arrays must stay the same length or
		// getItem goes out of bounds.
		return titleIds.length;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}
}
