/*
 * Handler that holds its target weakly; getReference returns null after collection, so subclasses
 * must check before use.
 */
package com.renrarix.music.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
	private WeakReference<T> reference;

	public WeakHandler(T ref) {
        reference = new WeakReference<T>(ref);
    }

	public T getReference() {
		return reference.get();
	}
}
