/*
 * Declares a single no-argument refresh operation for implementers to provide.
 */
package com.renrarix.music.ui.activity;

public interface Refreshable {
    void refresh();
}
