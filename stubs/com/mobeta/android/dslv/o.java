package com.mobeta.android.dslv;

/**
 * Stand-in for DragSortListView's drop listener: told the adapter positions a row was dragged
 * from and dropped on.
 */
public interface o {
    void a_(int from, int to);
}
