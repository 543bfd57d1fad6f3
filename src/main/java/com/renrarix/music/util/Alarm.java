/*
 * Holds one alarm's settings and writes them to and reads them from a Parcel. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them: id, vibrate, hour,
 * minute, recurrence day, timestamp, enabled, label, tone, silent. Booleans travel as 1 or 0 and
 * the recurrence as the int from getDay.
 */
package com.renrarix.music.util;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public final class Alarm implements Parcelable
{
  public static final Creator CREATOR = new AlarmCreator();
  public int alarmId;
  public Uri alarmTone;
  public boolean enabled;
  public String label;
  public int minute;
  public CalendarDay recurrence;
  public boolean silent;
  public int hour;
  public long timestamp;
  public boolean vibrate;

  public Alarm(Parcel parcel)
  {
    alarmId = parcel.readInt();
    // Any value other than 1 reads as false.
    vibrate = (parcel.readInt() == 1);
    hour = parcel.readInt();
    minute = parcel.readInt();
    recurrence = new CalendarDay(parcel.readInt());
    timestamp = parcel.readLong();
    enabled = (parcel.readInt() == 1);
    label = parcel.readString();
    alarmTone = (Uri)parcel.readParcelable(null);
    silent = (parcel.readInt() == 1);
  }

  public Alarm()
  {
    // A new alarm has id -1, a recurrence built from 0, the default alarm ringtone, and false,
    // zero or null in the fields not set here.
    alarmId = -1;
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    // A new alarm starts at the current 24-hour time.
    hour = calendar.get(Calendar.HOUR_OF_DAY);
    minute = calendar.get(Calendar.MINUTE);
    enabled = true;
    recurrence = new CalendarDay(0);
    alarmTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeInt(alarmId);
    parcel.writeInt(vibrate ? 1 : 0);
    parcel.writeInt(hour);
    parcel.writeInt(minute);
    // recurrence must be set before writing, since its day value is read here.
    parcel.writeInt(recurrence.getDay());
    parcel.writeLong(timestamp);
    parcel.writeInt(enabled ? 1 : 0);
    parcel.writeString(label);
    parcel.writeParcelable(alarmTone, flags);
    parcel.writeInt(silent ? 1 : 0);
  }
}
