package com.renrarix.music.ui;

import android.view.View;

/**
 * Sends a tap on the search header icon up to the hosting activity's parent with
 * NavUtils.navigateUpFromSameTask.
 */
class SearchHeaderClickListener implements View.OnClickListener {
    final SearchFragment fragment;

    SearchHeaderClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        android.support.v4.app.NavUtils.navigateUpFromSameTask(fragment.getActivity());
    }
}
