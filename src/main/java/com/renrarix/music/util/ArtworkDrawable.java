/*
 * Bitmap drawable that holds the placeholder image and keeps a weak reference to the ArtworkTask
 * loading the real art, so the view's current load can be found from its drawable.
 */
package com.renrarix.music.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class ArtworkDrawable extends BitmapDrawable {

	private final WeakReference taskRef;

	public ArtworkDrawable(Resources res, Bitmap bitmap, ArtworkTask task) {
		super(res, bitmap);
		taskRef = new WeakReference(task);
	}

	public ArtworkTask getTask() {
		return (ArtworkTask) taskRef.get();
	}
}
