/*
 * Declares a factory that builds a list adapter for a given media category.
 */
package com.renrarix.music.ui.activity;

import android.widget.ListAdapter;

import com.renrarix.music.util.MediaTypes.MediaCategory;

public interface AdapterFactory {
    ListAdapter createAdapter(MediaCategory category);
}
