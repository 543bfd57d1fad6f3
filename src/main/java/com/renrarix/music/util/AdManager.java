/*
 * Decides when to show a full-screen interstitial ad and remembers the last display time in shared
 * preferences. resume stores the activity, marks that a loaded ad may be shown, and checks two
 * time limits before loading; onAdLoaded then shows the ad and records the time. release commits
 * the stored time, destroys any ad and clears the activity. Preference writes stay pending in the
 * shared editor until release commits them.
 */
package com.renrarix.music.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.renrarix.music.App;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class AdManager implements InterstitialAdListener {
    private static final String TAG = AdManager.class.toString();
    private Activity activity;
    private InterstitialAd interstitialAd;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private boolean showWhenLoaded = false;

    public AdManager(Activity activity) {
        super();
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        // Mode 0 is the private mode; the editor made here is reused for every write.
        prefs = activity.getSharedPreferences("Preferences", 0);
        prefsEditor = prefs.edit();
    }

    public void resume(Activity ctx) {
        showWhenLoaded = true;
        activity = ctx;
        maybeLoad();
    }

    public void release() {
        prefsEditor.commit();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        showWhenLoaded = false;
        interstitialAd = null;
        activity = null;
    }

    private void maybeLoad() {
        // With no stored time the difference equals the current time, so the first check past the
        // install guard loads an ad.
        long lastDisplay = prefs.getLong("ad_display_time", 0L);
        long now = System.currentTimeMillis();
        long timeDifference = now - lastDisplay;
        try {
            long installTime = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    0).firstInstallTime;
            // No ads during the first minute after install.
            if (installTime + 60 * 1000L > now) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, the install guard is skipped and only the
            // 20-minute rule applies.
            e.printStackTrace();
        }

        // At most one ad every 20 minutes.
        if (timeDifference > 20 * 60 * 1000L) {
            loadAd();
            Log.i(TAG, "Loading Ad");
        } else {
            Log.i(TAG, "timeDifference: " + FormatUtils.formatDuration(App.getContext(), timeDifference));
        }
    }

    private void loadAd() {
        // A previous ad is destroyed before a new one replaces it, so at most one is held.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(activity, "YOUR_PLACEMENT_ID");
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }

    // On failure, allow another attempt one minute from now.
    @Override
    public void onError(Ad ad, AdError error) {
        // Stores a time 19 minutes in the past, so the 20-minute test in maybeLoad passes once one
        // more minute has gone by.
        prefsEditor.putLong("ad_display_time", System.currentTimeMillis() - 20 * 60 * 1000L + 60 * 1000L);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // After release, or before any resume, a late load is ignored and no time is recorded.
        if (!showWhenLoaded) {
            return;
        }
        try {
            interstitialAd.show();
            // The display time is recorded only when show returns without throwing.
            prefsEditor.putLong("ad_display_time", System.currentTimeMillis());
        } catch (Exception e) {
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }
}
