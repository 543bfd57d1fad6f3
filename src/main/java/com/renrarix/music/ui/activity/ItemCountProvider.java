package com.renrarix.music.ui.activity;

/**
 * Reports how many items the implementer currently holds.
 */
public interface ItemCountProvider {
    int getItemCount();
}
