package com.facebook.appevents;

import android.app.Activity;

/**
 * Stand-in for Facebook's app-events logger (not served): this build sends no events.
 */
public class AppEventsLogger {
    public static void activateApp(Activity activity) {
    }

    public static void deactivateApp(Activity activity) {
    }
}
