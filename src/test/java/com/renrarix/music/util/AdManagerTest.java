/*
 * Checks the two limits on when AdManager.resume asks for an interstitial: none within a minute of
 * install, and none within twenty minutes of the last one. Each case builds a fresh Robolectric
 * activity, backdates its install time and its stored last-ad time, resumes an AdManager, and
 * reports whether the stored time changed.
 */
package com.renrarix.music.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;

    @Test
    public void noAdInTheFirstMinuteAfterInstall() {
        // One second either side of the one-minute mark, with no ad shown before.
        assertFalse(asksForAnAd(MINUTE - SECOND, 0));
        assertTrue(asksForAnAd(MINUTE + SECOND, 0));
    }

    @Test
    public void atMostOneAdEveryTwentyMinutes() {
        // An hour after install, so only the gap since the last ad decides: 19:59 gives no ask and
        // 20:01 gives one.
        assertFalse(asksForAnAd(MINUTE * 60, 20 * MINUTE - SECOND));
        assertTrue(asksForAnAd(MINUTE * 60, 20 * MINUTE + SECOND));
    }

    /**
     * Resumes an AdManager as MainActivity does, for an app installed and last showing an ad that
     * long ago (0: never); the stand-in ad network has no ad, so an ad asked for brings its retry time.
     */
    private static boolean asksForAnAd(long installedAgo, long lastAdAgo) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long now = System.currentTimeMillis();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .firstInstallTime = now - installedAgo;
        SharedPreferences prefs = activity.getSharedPreferences("Preferences", 0);
        long lastAd = lastAdAgo == 0 ? 0 : now - lastAdAgo;
        prefs.edit().putLong("ad_display_time", lastAd).commit();
        AdManager ads = new AdManager(activity);
        ads.resume(activity);
        // InterstitialAd.loadAd posts its error to the main looper. Idling the looper runs that
        // callback before release and before the stored time is read back.
        shadowOf(Looper.getMainLooper()).idle();
        ads.release();
        return prefs.getLong("ad_display_time", 0) != lastAd;
    }
}
