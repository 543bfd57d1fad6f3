package com.renrarix.music.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renrarix.music.R;

/**
 * Makes a long press on any list row behave like tapping that row's overflow button.
 */
class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final AbstractListFragment fragment;

	ListItemLongClickListener(AbstractListFragment fragment){
		this.fragment = fragment;
	}

	/**
	 * Long click on the list item should go with the corresponding overflow menu button
	 */
	public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
		// getView reuses v, so this returns the visible row, and its overflow button becomes the
		// popup anchor.
		View button = (ViewGroup) fragment.adapter.getView(pos, v, av);
		button = button.findViewById(R.id.button_overflow);
		fragment.bindView(button, fragment.adapter.getTitleAt(pos), pos, id);
		// Consumes the long press so that no item click follows.
		return true;
	}
}
