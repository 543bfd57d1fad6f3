/*
 * Makes an image button that, once long-pressed, calls a RepeatListener at a fixed interval while
 * it stays pressed, then sends one final call on release. performLongClick records the start time
 * and posts repeatRunnable, which notifies and then reposts itself. A touch up, or an ENTER or
 * DPAD_CENTER key up, removes the runnable and sends the release call. pressStartTime is the
 * shared state: non-zero means a long press is active, and it is reset to zero after release.
 */
package com.renrarix.music.ui.widgets;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class RepeatingImageButton extends ImageButton {
    /**
     * Default delay of 500 ms between ticks, replaced by setRepeatListener.
     */
    long repeatIntervalMs = 500L;
    private long pressStartTime;
    private int repeatCount;
    private RepeatListener repeatListener;
    /**
     * The first run comes right after the long press and notifies before checking the pressed
     * state, so at least one tick is sent; with 500 ms, ticks come near 0, 500 and 1000 ms with
     * counts 0, 1 and 2.
     */
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            notifyRepeat(false);
            if (RepeatingImageButton.this.isPressed()) {
                RepeatingImageButton.this.postDelayed(this, repeatIntervalMs);
            }
        }
    };

    public RepeatingImageButton(Context context) {
        this(context, null);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setFocusable(true);
        // Long-click must be enabled, because repeating starts only from performLongClick.
        setLongClickable(true);
    }

    public void setRepeatListener(RepeatListener listener, long interval) {
        repeatListener = listener;
        repeatIntervalMs = interval;
    }

    @Override
    public boolean performLongClick() {
        // Resetting the start time and the count here makes each long press report durations and
        // counts from zero.
        pressStartTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        post(repeatRunnable);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On release: stop repeating and send the release notification once.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(repeatRunnable);
            // The non-zero check limits the release call to presses that became long presses, and
            // the reset to zero keeps a second up event from sending it again.
            if (pressStartTime != 0L) {
                notifyRepeat(true);
                pressStartTime = 0L;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue = false;
        switch (keyCode) {
            // For ENTER and DPAD_CENTER the key is reported as handled, whatever the superclass
            // returns.
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                super.onKeyDown(keyCode, event);
                retValue = true;
                break;
            default:
                retValue = super.onKeyDown(keyCode, event);
                break;
        }
        return retValue;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Mirrors the touch release path, so a key release also stops the ticks and sends
                // the final call.
                removeCallbacks(repeatRunnable);
                if (pressStartTime != 0L) {
                    notifyRepeat(true);
                    pressStartTime = 0L;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    // A final notification after release passes -1 as the repeat count.
    final void notifyRepeat(boolean released) {
        // Duration uses the same elapsed-time clock that performLongClick stored.
        long millis = SystemClock.elapsedRealtime();
        if (repeatListener != null) {
            // The count advances only when a listener is set, and only for ticks that are not the
            // release call.
            repeatListener.onRepeat(this, millis - pressStartTime, released ? -1 : repeatCount++);
        }
    }

    /**
     * Receives repeat ticks; duration is milliseconds since the long press started.
     */
    public interface RepeatListener {
        public void onRepeat(View view, long duration, int repeatCount);
    }
}
