/*
 * Shows the time in a custom font with a separate AM/PM label, and keeps it current while the view
 * is attached to a window. onFinishInflate finds the two child text views and picks a 12- or
 * 24-hour pattern. Attaching registers a time broadcast receiver and a settings observer, both of
 * which end in updateTime, and detaching unregisters them. Broadcasts post the update to the
 * view's handler, while settings changes recompute the pattern before redrawing. When mLive is
 * false, the receiver is not registered and the calendar keeps whatever time it already holds.
 */
package com.renrarix.music.ui.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.music.R;
import com.renrarix.music.util.ClockFormat;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class DigitalClock extends LinearLayout {
    /**
     * Loaded from assets once and then shared by every clock instance.
     */
    private static Typeface clockFont;
    Calendar mCalendar;
    private String mFormat;
    private ContentObserver mFormatChangeObserver;
    private boolean mAttached;
    boolean mLive = true;
    /**
     * Created along with the view, so posted updates run on the thread that built the view.
     */
    final Handler mHandler = new Handler();
    private final BroadcastReceiver mIntentReceiver = new TimeChangedReceiver(this);
    private AmPm mAmPm;
    private TextView mTimeDisplay;

    @SuppressWarnings("unused")
    public DigitalClock(Context context) {
        this(context, null);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (clockFont == null) {
            clockFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Clockopia.ttf");
        }

        // The inflated layout must contain the timeDisplay and am_pm text views, or these lookups
        // and the calls that follow fail.
        mTimeDisplay = (TextView) findViewById(R.id.timeDisplay);
        mTimeDisplay.setTypeface(clockFont);
        // Must exist before updateFormat runs, because that method sets the label's visibility.
        mAmPm = new AmPm(this);
        mCalendar = Calendar.getInstance();

        updateFormat();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Guards against registering the receiver and the observer twice.
        if (!mAttached) {
            mAttached = true;
            if (mLive) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIME_TICK);
                filter.addAction(Intent.ACTION_TIME_CHANGED);
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                getContext().registerReceiver(mIntentReceiver, filter);
            }

            // Watches every URI under the system settings, descendants included, so any settings
            // change rereads both the format and the time.
            mFormatChangeObserver = new FormatChangeObserver(this);
            getContext().getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, mFormatChangeObserver);

            // Draws the time right away instead of waiting for the next minute tick.
            updateTime();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mAttached) {
            mAttached = false;
            if (mLive) {
                getContext().unregisterReceiver(mIntentReceiver);
            }
            getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
        }
    }

    final void updateTime() {
        // When the clock is not live, the calendar is left as it is, so the displayed time stays
        // fixed.
        if (mLive) {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
        }

        CharSequence newTime = DateFormat.format(mFormat, mCalendar);
        mTimeDisplay.setText(newTime);
        // Example: at 13:05 in 12-hour mode, the pattern gives "1:05" and AM_PM is PM, so the
        // label shows the locale's PM string.
        boolean isAm = (mCalendar.get(Calendar.AM_PM) == Calendar.AM);
        mAmPm.setAmPmText(isAm);
    }

    final void updateFormat() {
        boolean is24Hour = ClockFormat.is24Hour(getContext());
        // h is the 12-hour field without a leading zero, and the AM/PM label is shown only when
        // that pattern is chosen.
        mFormat = is24Hour ? "kk:mm" : "h:mm";

        mAmPm.setVisible(mFormat == "h:mm");
    }

    @SuppressWarnings("unused")
    void setLive(boolean live) {
        mLive = live;
    }

    @SuppressWarnings("unused")
    void setTypeface(Typeface tf) {
        mTimeDisplay.setTypeface(tf);
    }

    static class TimeChangedReceiver extends BroadcastReceiver {
        final DigitalClock clock;
        TimeChangedReceiver(DigitalClock clock) {this.clock = clock;}


        @Override
        public void onReceive(Context context, Intent intent) {
            // A time-zone change replaces the calendar so it picks up the new default zone; tick
            // and time-set broadcasts only redraw.
            if (clock.mLive && intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                clock.mCalendar = Calendar.getInstance();
            }
            clock.mHandler.post(new UpdateTimeRunnable(this));
        }
    }

    static class UpdateTimeRunnable implements Runnable
    {
        final TimeChangedReceiver receiver;

        UpdateTimeRunnable(TimeChangedReceiver receiver) {
            this.receiver = receiver;
        }
        @Override
        public void run() {
            receiver.clock.updateTime();
        }
    }

    static class AmPm
    {
        private String      amString;
        private String      pmString;
        private TextView    amPmView;

        AmPm(View view) {
            amPmView = (TextView) view.findViewById(R.id.am_pm);
            // Entries 0 and 1 of the default-locale symbols are the AM and PM strings.
            String[] amPm = (new DateFormatSymbols()).getAmPmStrings();
            amString = amPm[0];
            pmString = amPm[1];
        }

        void setVisible(boolean visible) {
            amPmView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        void setAmPmText(boolean isAM) {
            amPmView.setText(isAM ? amString : pmString);
        }
    }

    static class FormatChangeObserver extends ContentObserver {
        final DigitalClock clock;

        public FormatChangeObserver(DigitalClock clock) {
            super(new Handler());
            this.clock = clock;
        }

        @Override
        public void onChange(boolean selfChange) {
            // The format is updated first, so updateTime uses the new pattern.
            clock.updateFormat();
            clock.updateTime();
        }
    }
}
