package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for DragSortListView, which no registry serves: a ListView whose controller ({@link a_2})
 * turns a drag on a row's handle into a call of the drop listener and a fling to the right into a
 * call of the remove listener. It draws no floating row. Only the members the app calls.
 */
public class DragSortListView extends ListView {
    o dropListener;
    t removeListener;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in draws no floating row, so the manager is not kept. */
    public void setFloatViewManager(a_2 manager) {
    }

    public void setDropListener(o listener) {
        dropListener = listener;
    }

    public void setRemoveListener(t listener) {
        removeListener = listener;
    }
}
