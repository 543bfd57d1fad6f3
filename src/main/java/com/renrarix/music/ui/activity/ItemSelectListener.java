/*
 * Declares a callback that receives the item the user selected.
 */
package com.renrarix.music.ui.activity;

public interface ItemSelectListener {
    void onItemSelected(SelectableItem item);
}
