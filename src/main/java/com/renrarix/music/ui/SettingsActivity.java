/*
 * Builds the settings screen from a preference resource chosen by ArtLoader, attaching intents to
 * the feedback, share and upgrade entries and a click listener to the database rebuild entry.
 */
package com.renrarix.music.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.renrarix.music.util.ArtLoader;
import com.renrarix.music.util.LibraryStats;

public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences.
        addPreferencesFromResource(ArtLoader.getPreferencesResId());

        // findPreference returns null for a key that is not in the loaded resource, so each of
        // these keys must exist there or the calls below throw.
        Preference feedbackPref = findPreference("pref_key_feedback");
        Preference sharePref = findPreference("pref_key_share");
        Preference upgradePref = findPreference("pref_key_upgrade");

        // Feedback
        feedbackPref.setIntent(ArtLoader.getFeedbackIntent(this));

        // Share
        sharePref.setIntent(ArtLoader.getShareIntent(this));

        // Upgrade
        if (!ArtLoader.isUpgradeAvailable(this)) {
            // With no upgrade available, the upgrade entry is removed from the general settings
            // category rather than left without an intent.
            PreferenceCategory category = (PreferenceCategory) findPreference("pref_key_general_settings");
            category.removePreference(upgradePref);
        } else {
            upgradePref.setIntent(ArtLoader.getUpgradeIntent(this));
        }

        // Rebuild DB
        Preference rebuildDbPref = findPreference("rebuild_db");
        // A click on this entry starts a database rebuild through RefreshDbClickListener.
        rebuildDbPref.setOnPreferenceClickListener(new RefreshDbClickListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        LibraryStats.logEvent("DETAILS");
    }
}
