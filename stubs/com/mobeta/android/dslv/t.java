package com.mobeta.android.dslv;

/**
 * Stand-in for DragSortListView's remove listener: told the adapter position of a removed row.
 */
public interface t {
    void b(int which);
}
