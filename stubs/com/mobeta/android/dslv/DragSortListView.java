package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for DragSortListView, which no registry serves: a ListView whose controller ({@link DragSortController})
 * turns a drag on a row's handle into a call of the drop listener and a fling to the right into a
 * call of the remove listener. It draws no floating row. Only the members the app calls.
 */
public class DragSortListView extends ListView {
    /** Told the adapter positions a row was dragged from and dropped on. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Told the adapter position of a removed row. */
    public interface RemoveListener {
        void remove(int which);
    }

    DropListener dropListener;
    RemoveListener removeListener;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in draws no floating row, so the manager is not kept. */
    public void setFloatViewManager(DragSortController manager) {
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }
}
