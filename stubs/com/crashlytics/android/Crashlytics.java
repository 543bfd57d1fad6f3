package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics (not served): exceptions are written to the log instead of being sent.
 */
public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }
}
