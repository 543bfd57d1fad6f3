/*
 * Forwards adapter data-set notifications to a list fragment so it can refresh its empty view. A
 * change and an invalidation are handled the same way.
 */
package com.renrarix.music.ui;

import android.database.DataSetObserver;

import java.lang.ref.WeakReference;

class AdapterChangeObserver extends DataSetObserver {

	/**
	 * Held weakly so a registered observer does not keep the fragment alive. Once the fragment is
	 * collected, notifications are ignored.
	 */
	private final WeakReference fragmentRef;

	public AdapterChangeObserver(AbstractListFragment fragment) {
		this.fragmentRef = new WeakReference(fragment);
	}

	@Override
	public void onChanged() {
		AbstractListFragment fragment = (AbstractListFragment) this.fragmentRef
				.get();
		if (fragment != null) {
			fragment.updateEmptyView();
		}
	}

	@Override
	public void onInvalidated() {
		AbstractListFragment fragment = (AbstractListFragment) this.fragmentRef
				.get();
		if (fragment != null) {
			fragment.updateEmptyView();
		}
	}
}
