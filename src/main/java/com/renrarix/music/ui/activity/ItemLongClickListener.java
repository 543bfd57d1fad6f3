/*
 * Declares a long-press callback that receives the item, its id and a category, and returns a
 * boolean.
 */
package com.renrarix.music.ui.activity;

public interface ItemLongClickListener {
    boolean onItemLongClick(SelectableItem item, int itemId, int category);
}
