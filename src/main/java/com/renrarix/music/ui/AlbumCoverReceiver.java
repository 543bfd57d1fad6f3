/*
 * Tells an album-cover fragment to reload its image when a broadcast arrives. The fragment is held
 * weakly, so the receiver does nothing once the fragment is collected.
 */
package com.renrarix.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

class AlbumCoverReceiver extends BroadcastReceiver {

	private final WeakReference fragmentRef;

	public AlbumCoverReceiver(AlbumCoverFragment fragment) {
		this.fragmentRef = new WeakReference(fragment);
	}

	public void onReceive(Context context, Intent intent) {
		AlbumCoverFragment fragment = (AlbumCoverFragment) this.fragmentRef
				.get();
		if (fragment != null) {
			fragment.refresh();
			return;
		}
	}
}
