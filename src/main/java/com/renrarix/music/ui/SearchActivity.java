/*
 * Hosts a SearchFragment in the content pane with the action bar hidden and passes the search key
 * on to it.
 */
package com.renrarix.music.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.renrarix.music.R;
import com.renrarix.music.util.LibraryStats;

public class SearchActivity extends BasePlayerActivity {
    private SearchFragment searchFragment;

    @Override
    protected void setUpLayout() {
        setContentView(R.layout.activity_search);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After re-creation the fragment manager restores the fragment, so it is only found by its
        // "search" tag; adding it again would put two in the pane.
        if (savedInstanceState == null) {
            searchFragment = new SearchFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_pane, searchFragment, "search")
                    .commit();
        } else {
            searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("search");
        }

        getSupportActionBar().hide();
    }

    @Override
    public void onStart() {
        super.onStart();
        LibraryStats.logEvent("SEARCH");
    }

    @Override
    public void onDestroy() {
        searchFragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key goes to the fragment only while one is held, and its result becomes the
        // handled flag; all other keys take the default path.
        return keyCode == KeyEvent.KEYCODE_SEARCH && searchFragment != null
                ? searchFragment.onSearchKey(keyCode, event)
                : super.onKeyDown(keyCode, event);
    }

}
