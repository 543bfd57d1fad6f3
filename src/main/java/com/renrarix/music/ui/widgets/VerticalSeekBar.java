/*
 * Draws a standard SeekBar turned on its side and maps vertical drags to progress, with the top at
 * max and the bottom at zero. The base bar gets swapped sizes in onMeasure and onSizeChanged and
 * is rotated in onDraw, so it lays itself out horizontally inside a tall view. Touch handling is
 * done here instead of by the base bar, and the change listener is held in this class and called
 * from onTouchEvent.
 */
package com.renrarix.music.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener progressChangeListener;
    /**
     * Last sizes passed to onSizeChanged, kept so setProgress can replay them.
     */
    private int savedWidth;
    private int savedHeight;
    private int savedOldWidth;
    private int savedOldHeight;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Width and height are swapped because the bar is drawn rotated.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
        savedWidth = w;
        savedHeight = h;
        savedOldWidth = oldw;
        savedOldHeight = oldh;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Replaying the swapped size call after each progress change makes the base bar redo its
        // size-dependent layout with the stored dimensions.
        onSizeChanged(savedWidth, savedHeight, savedOldWidth, savedOldHeight);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with swapped specs and swaps the result back: a 48 by 300 slot is measured as
        // 300 by 48 and reported as 48 wide and 300 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(super.getMeasuredHeight(),
                super.getMeasuredWidth());
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // The listener is kept here and not passed to the superclass, so only onTouchEvent below
        // reports changes.
        progressChangeListener = l;
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees makes the horizontal bar run bottom to top, and the translate by
        // the view height brings it back into the visible area.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false and ignores every event.
        boolean retValue = false;
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (progressChangeListener != null) {
                        progressChangeListener.onStopTrackingTouch(this);
                    }
                    retValue = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Maps y inversely: with max 100 and height 200, y 50 gives 100 - 25 = 75, y 0
                    // gives 100 and y 200 gives 0.
                    setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                    // Forces the size callback again with the current sizes, which also stores
                    // zero as the old width and height.
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    retValue = true;
                    if (progressChangeListener != null) {
                        // The value is read back, so it is clamped to the 0 to max range as the bar
                        // shows it.
                        progressChangeListener.onProgressChanged(this, getProgress(), true);
                    }
                    break;
                // Pressing only starts tracking; progress changes only on move events, so a tap
                // without movement leaves it unchanged.
                case MotionEvent.ACTION_DOWN:
                    if (progressChangeListener != null) {
                        progressChangeListener.onStartTrackingTouch(this);
                    }
                    retValue = true;
                    break;
                // Other actions, such as cancel, are consumed without any callback.
                default:
                    retValue = true;
                    break;
            }
        }
        return retValue;
    }
}
