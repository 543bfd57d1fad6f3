package com.renrarix.music.ui;

import android.database.DataSetObserver;

import java.lang.ref.WeakReference;

/**
 * Keeps the empty view in step with the adapter data, holding the fragment weakly.
 */
class AdapterChangeObserver extends DataSetObserver {

	private final WeakReference adapterRef;

	public AdapterChangeObserver(AbstractListFragment fragment) {
		this.adapterRef = new WeakReference(fragment);
	}

	@Override
	public void onChanged() {
		AbstractListFragment fragment = (AbstractListFragment) this.adapterRef
				.get();
		if (fragment != null) {
			fragment.updateEmptyView();
		}
	}

	@Override
	public void onInvalidated() {
		AbstractListFragment fragment = (AbstractListFragment) this.adapterRef
				.get();
		if (fragment != null) {
			fragment.updateEmptyView();
		}
	}
}
