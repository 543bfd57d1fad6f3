/*
 * Supplies the player pager with one AlbumCoverFragment per page, passing the page index as the
 * "object" argument. The page count is whatever setCount last stored, starting at 0, and takes
 * effect on notifyDataSetChanged, which MusicPlayerFragment calls right after.
 */
package com.renrarix.music.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class PlayerPagerAdapter extends FragmentStatePagerAdapter {

    private int count = 0;

    public PlayerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public AlbumCoverFragment newFragment(int position) {
        AlbumCoverFragment fragment = new AlbumCoverFragment();
        Bundle args = new Bundle();
        args.putInt("object", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        return newFragment(position);
    }
}
