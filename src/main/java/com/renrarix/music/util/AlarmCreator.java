/*
 * Parcelable creator for Alarm: rebuilds each instance through Alarm's Parcel constructor and
 * allocates typed arrays for bulk unparceling.
 */
package com.renrarix.music.util;

import android.os.Parcel;
import android.os.Parcelable;

final class AlarmCreator implements Parcelable.Creator<Alarm> {
    @Override
    public Alarm createFromParcel(Parcel p) {
        return new Alarm(p);
    }

    @Override
    public Alarm[] newArray(int size) {
        return new Alarm[size];
    }
}
