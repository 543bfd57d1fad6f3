/*
 * Draws a rotary knob over a fixed scale image and turns touch drags into a value from 0 to 100.
 * angle holds the committed position in degrees, from 45 at value 0 to 315 at value 100. During a
 * drag, dragDelta is added to it, and on release commitRotation folds the delta in. onDraw rotates
 * the knob by the combined angle and tells the callback when the value derived from it has
 * changed. Nothing is drawn until onLayout has built the scaled bitmaps.
 */
package com.renrarix.music.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrarix.music.R;

public class KnobbView extends View {
    private Paint                  strokePaint;
    private Paint                  fillPaint;
    private Bitmap                 strengthBitmap;
    private Bitmap                 scaledStrength;
    private Bitmap                 knobBitmap;
    private Bitmap                 scaledKnob;
    private Bitmap                 selectedKnobBitmap;
    private Bitmap                 scaledSelectedKnob;
    private boolean                pressed;
    /**
     * Committed knob angle in degrees; 45 matches value 0.
     */
    private int                    angle     = 45;
    /**
     * Extra rotation of the drag in progress, reset to zero on release.
     */
    private int                    dragDelta = 0;
    /**
     * Touch angle in degrees at touch-down, subtracted so the knob turns relative to where the
     * finger first landed.
     */
    private int                    dragOffset;
    private KnobbViewCallback   callback;
    /**
     * Last value reported, so the callback fires only when the value changes.
     */
    private int                    currentValue = 0;

    public KnobbView(Context context) {
        super(context);
        initPaints();
    }

    public KnobbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @SuppressWarnings("unused")
    public KnobbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void setKnobbViewCallback(KnobbViewCallback callback) {
        this.callback = callback;
    }

    @SuppressWarnings("unused")
    public void setValue(int value) {
        // Maps 0-100 linearly onto 45-315 degrees; value 50 gives 270*50/100+45 = 180. Updating
        // currentValue here keeps the next draw from reporting the value that was just set.
        angle = 270 * value / 100 + 45;
        currentValue = valueFromAngle(angle + dragDelta);
        invalidate();
    }

    private void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        Resources resources = getResources();
        strengthBitmap = BitmapFactory.decodeResource(resources, R.drawable.strength);
        knobBitmap = BitmapFactory.decodeResource(resources, R.drawable.knob);
        selectedKnobBitmap = BitmapFactory.decodeResource(resources, R.drawable.knob_selected);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        final int shortest = (width > height) ? height : width;

        // The bitmaps are rescaled only when the bounds change and are non-empty, each into a
        // square of the shorter side.
        if (changed && width != 0 && height != 0) {
            scaledStrength = Bitmap.createScaledBitmap(strengthBitmap, shortest, shortest, true);
            scaledKnob = Bitmap.createScaledBitmap(knobBitmap, shortest, shortest, true);
            scaledSelectedKnob = Bitmap.createScaledBitmap(selectedKnobBitmap, shortest, shortest, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scaledStrength != null && scaledKnob != null) {
            final int centerX = getMeasuredWidth() / 2;
            final int centerY = getMeasuredHeight() / 2;
            final int shortest = getMeasuredWidth() > getMeasuredHeight() ? getMeasuredHeight() : getMeasuredWidth();
            final int shortest2 = shortest / 2;

            canvas.drawBitmap(scaledStrength, centerX - shortest2, centerY - shortest2, null);
            // The rotation is measured from the 45-degree minimum, so value 0 draws the knob
            // unrotated; the scale image was drawn before the rotation, so it stays fixed.
            canvas.rotate(angle - 45 + dragDelta, centerX, centerY);

            if (pressed) {
                canvas.drawBitmap(scaledSelectedKnob, centerX - shortest2, centerY - shortest2, null);
            }
            else {
                canvas.drawBitmap(scaledKnob, centerX - shortest2, centerY - shortest2, null);
            }

            // Value changes are reported from drawing, so a drag reports at most once per redraw.
            int value = valueFromAngle(angle + dragDelta);
            notifyValue(value);
        }
    }

    private void notifyValue(int value) {
        if (currentValue != value) {
            currentValue = value;
            if (callback != null) {
                callback.onValueChanged(value);
            }
        }
    }

    /**
     * Example: angle 180 gives (180-45)*100/270 = 50; integer division truncates, so angle 46
     * still gives 0.
     */
    private int valueFromAngle(int angle) {
        final int MIN = 45;
        final int MAX = 315;

        // the usable angle range spans 270 degrees
        return (angle - MIN) * 100 / (MAX - MIN);
    }

    /**
     * Converts a fraction of a full turn into whole degrees, clamped to 0-360.
     */
    private int angleFromFraction(float fraction) {
        if (fraction <= 0.0f) {
            return 0;
        }
        else if (fraction >= 1.0f) {
            return 360;
        }
        else {
            return (int) (fraction * 360);
        }
    }

    private int clampDragDelta(float fraction) {
        // Degrees turned since touch-down. The loops bring angle+delta into 0-359, and results in
        // the zone below 45 or above 315 are then pulled to 45 or 315.
        int delta = (int) (fraction * 360) - dragOffset;

        // normalize delta to be positive
        while (angle + delta < 0) {
            delta += 360;
        }

        // normalize delta into 0-360
        while (angle + delta >= 360) {
            delta -= 360;
        }

        // normalize delta into 45-315
        if (angle + delta < 45 && angle + delta >= 0) {
            // Example: angle 300 with a raw delta of 30 gives 330, which is above 315, so delta
            // becomes 15 and the knob stops at 315.
            delta = 45 - angle;
        }
        else if (angle + delta > 315 && angle + delta < 360) {
            delta = 315 - angle;
        }

        // check if swing is too wide. if yes, discard this gesture.
        if (Math.abs(delta - dragDelta) > 60) {
            // A change of more than 60 degrees since the last move keeps the previous delta, so
            // passing the finger through the gap between 315 and 45 cannot make the knob jump to
            // the other end.
            delta = dragDelta;
        }

        return delta;
    }

    /**
     * Wraps the angle into 0-359 and clears the drag state, so the next touch-down starts fresh.
     */
    private void commitRotation() {
        angle += dragDelta;
        while (angle < 0) {
            angle += 360;
        }

        angle = angle % 360;
        dragOffset = 0;
        dragDelta = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchAngle;
        float fraction;

        int[] locations = new int[2];
        getLocationInWindow(locations);
        // Offsets of the touch from the view's centre, computed from the raw event coordinates and
        // the view's position in its window.
        float touchX = event.getRawX() - (locations[0] + getMeasuredWidth() / 2);
        float touchY = event.getRawY() - (locations[1] + getMeasuredHeight() / 2);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pressed = true;
                touchAngle = (float) Math.atan2(touchY, touchX);
                // atan2 returns -pi..pi, so dividing by 2*pi and adding 1 to negative results
                // gives a fraction of a turn in 0..1, clockwise from the right because screen y
                // grows downward. A touch straight below the centre gives pi/2, which is 0.25 of a
                // turn, or 90 degrees.
                fraction = touchAngle / 6.283185f;

                if (fraction < 0) {
                    fraction += 1.0f;
                }

                // Only the starting offset is stored; the knob does not move on touch-down.
                dragOffset = angleFromFraction(fraction);
                break;
            }
            // A gesture taken over by a parent ends as a release would.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    pressed = false;
                    commitRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    touchAngle = (float) Math.atan2(touchY, touchX);
                    fraction = touchAngle / 6.283185f;
                    dragDelta = clampDragDelta(fraction);
                    invalidate();
                }
                break;
        }

        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public interface KnobbViewCallback
    {
        void onValueChanged(int value);
    }
}
