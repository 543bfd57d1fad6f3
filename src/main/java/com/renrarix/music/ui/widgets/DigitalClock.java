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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.music.R;
import com.renrarix.music.util.ClockFormat;

import java.util.Calendar;

/**
 * Must be inflated from XML with timeDisplay and am_pm children; the fields used later are set in
 * onFinishInflate, not in the constructors.
 */
public class DigitalClock extends LinearLayout {
    /**
     * Shared by every instance, so the font is loaded from assets only once per process.
     */
    private static Typeface clockFont;
    Calendar mCalendar;
    private String mFormat;
    private ContentObserver mFormatChangeObserver;
    private boolean mAttached;
    boolean mLive = true;
    final Handler mHandler = new Handler();
    private final BroadcastReceiver mIntentReceiver = new DigitalClock$1(this);
    private DigitalClock$AmPm mAmPm;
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

        mTimeDisplay = (TextView) findViewById(R.id.timeDisplay);
        mTimeDisplay.setTypeface(clockFont);
        // Created before updateFormat, which calls mAmPm.setVisible.
        mAmPm = new DigitalClock$AmPm(this);
        mCalendar = Calendar.getInstance();

        updateFormat();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mAttached keeps register and unregister paired even if attach or detach is reported
        // twice.
        if (!mAttached) {
            mAttached = true;
            if (mLive) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIME_TICK);
                filter.addAction(Intent.ACTION_TIME_CHANGED);
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                getContext().registerReceiver(mIntentReceiver, filter);
            }

            mFormatChangeObserver = new DigitalClock$FormatChangeObserver(this);
            // Watches all system settings, descendants included, since the 12/24-hour choice lives
            // there; any setting change reformats the clock.
            getContext().getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, mFormatChangeObserver);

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

    /**
     * When not live, the shown time is whatever mCalendar already holds.
     */
    final void updateTime() {
        if (mLive) {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
        }

        CharSequence newTime = DateFormat.format(mFormat, mCalendar);
        mTimeDisplay.setText(newTime);
        // Calendar.AM is 0.
        boolean isAm = (mCalendar.get(Calendar.AM_PM) == 0);
        mAmPm.setAmPmText(isAm);
    }

    final void updateFormat() {
        boolean is24Hour = ClockFormat.is24Hour(getContext());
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
}
