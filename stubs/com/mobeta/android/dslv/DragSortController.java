package com.mobeta.android.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Stand-in for DragSortListView's drag controller, as its touch listener: a press on a row's drag
 * handle, released over another row, calls the drop listener; a press on a row dragged right by
 * more than half the list's width calls the remove listener. Positions are the adapter's, header
 * rows left out. The stand-in knows only these two gestures, so the mode setters keep nothing.
 */
public class DragSortController implements View.OnTouchListener {
    /** Drag start mode: a drag starts when the pressed row moves. */
    public static final int ON_DRAG = 1;
    /** Remove mode: a row flung sideways is removed. */
    public static final int FLING_REMOVE = 1;

    private final DragSortListView listView;
    private int dragHandleId;
    private boolean sortEnabled;
    private boolean removeEnabled;
    private int pressedRow = AdapterView.INVALID_POSITION;
    private boolean onHandle;
    private float downX;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    /** Sets the id of the drag handle inside each row. */
    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    /** Enables removing rows. */
    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    /** Enables reordering rows. */
    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    /** Drag start mode; the stand-in always starts on a press of the handle. */
    public void setDragInitMode(int mode) {
    }

    /** Remove mode; the stand-in always removes on a fling to the right. */
    public void setRemoveMode(int mode) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedRow = listView.pointToPosition(x, y);
                onHandle = pressedRow != AdapterView.INVALID_POSITION && isOnHandle(pressedRow, x, y);
                downX = x;
                // A press on the handle starts a drag, so the list must not treat it as a tap.
                return onHandle && sortEnabled;
            case MotionEvent.ACTION_UP:
                int from = pressedRow - listView.getHeaderViewsCount();
                pressedRow = AdapterView.INVALID_POSITION;
                if (from < 0) {
                    return false;
                }
                if (removeEnabled && x - downX > listView.getWidth() / 2 && listView.removeListener != null) {
                    listView.removeListener.remove(from);
                    return endPress(event);
                }
                int to = listView.pointToPosition(x, y) - listView.getHeaderViewsCount();
                if (onHandle && sortEnabled && to >= 0 && listView.dropListener != null) {
                    listView.dropListener.drop(from, to);
                    return endPress(event);
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                pressedRow = AdapterView.INVALID_POSITION;
                return false;
            default:
                return onHandle && sortEnabled && pressedRow != AdapterView.INVALID_POSITION;
        }
    }

    /**
     * The list saw the press but not its end: cancels its touch state, or its pending long press
     * would open the row's popup after the gesture.
     */
    private boolean endPress(MotionEvent event) {
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        listView.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    private boolean isOnHandle(int position, int x, int y) {
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        listView.offsetDescendantRectToMyCoords(handle, rect);
        return rect.contains(x, y);
    }
}
