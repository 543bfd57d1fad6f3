/*
 * Shows the sleep timer dialog and schedules or cancels the alarm that pauses playback. The
 * dialog's two wheels choose an hour of the day and a minute, and its set and cancel buttons get
 * listeners built on this fragment. scheduleAlarm and cancelAlarm both go through pauseIntent.
 * Because that pending intent is built the same way every time, a new alarm replaces the one
 * already set, and a cancel removes it.
 */
package com.renrarix.music.util;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.renrarix.music.R;
import com.renrarix.music.service.MediaPlaybackService;

import java.util.Calendar;

/**
 * The sleep timer: picks an hour and a minute at which playback pauses, or cancels the pause that
 * is set. The pause is an alarm that sends the playback service its pause command.
 */
public class AlarmTimePicker extends DialogFragment {
    /**
     * The action the playback service receives when the alarm fires.
     */
    static final String PAUSE_ACTION = "com.renrarix.musicmobi.pixi.musicplayer.musicservicecommand.pause";

    NumberPicker hourWheel;
    NumberPicker minuteWheel;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_time_picker, null);
        Calendar now = Calendar.getInstance();
        hourWheel = (NumberPicker) view.findViewById(R.id.hour);
        hourWheel.setMinValue(0);
        hourWheel.setMaxValue(23);
        // Both wheels start at the current hour and minute, so the dialog opens on the present
        // time.
        hourWheel.setValue(now.get(Calendar.HOUR_OF_DAY));
        minuteWheel = (NumberPicker) view.findViewById(R.id.minute);
        minuteWheel.setMinValue(0);
        minuteWheel.setMaxValue(59);
        minuteWheel.setValue(now.get(Calendar.MINUTE));
        view.findViewById(R.id.set).setOnClickListener(new TimeSetListener(this));
        view.findViewById(R.id.cancel).setOnClickListener(new CancelListener(this));
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.sleep_timer).setView(view).create();
    }

    /** Pauses playback at the given time, replacing any pause already set. */
    static void scheduleAlarm(Context context, Calendar time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at a wall-clock time and wakes the device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pauseIntent(context));
    }

    static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling works only because pauseIntent builds a pending intent equal to the one given
        // to set.
        alarmManager.cancel(pauseIntent(context));
    }

    private static PendingIntent pauseIntent(Context context) {
        // The action, the component and request code 0 are the same on every call, so every call
        // yields a matching pending intent. FLAG_UPDATE_CURRENT reuses the pending intent that
        // already exists.
        Intent pause = new Intent(PAUSE_ACTION).setComponent(new ComponentName(context, MediaPlaybackService.class));
        return PendingIntent.getService(context, 0, pause,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
