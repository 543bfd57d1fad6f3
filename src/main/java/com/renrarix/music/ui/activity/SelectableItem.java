/*
 * Declares an empty marker type, used for the items passed to the select and long-press listeners.
 */
package com.renrarix.music.ui.activity;

public interface SelectableItem {}
