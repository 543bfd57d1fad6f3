/*
 * Hosts the equalizer screen for one audio session. It reads the session id from the launching
 * intent or from saved state, initialises EqualizerPrefs for that session, and attaches or
 * recovers the EqualizerFragment tagged "Eq". The menu's power item flips the session's
 * global_enabled setting and copies the new value into the "eq_settings" key of
 * "MusicPlayer_Settings". It then notifies the fragment and redraws the icon from the stored
 * value. getAudioSessionId exposes the session id to callers of AudioSessionProvider.
 */
package com.renrarix.music.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.renrarix.music.R;
import com.renrarix.music.ui.activity.AudioSessionProvider;
import com.renrarix.music.util.EqualizerPrefs;
import com.renrarix.music.util.EqualizerSetting;
import com.renrarix.music.util.LibraryStats;

public class EqualizerActivity extends android.support.v7.app.AppCompatActivity implements
        AudioSessionProvider {
    private SharedPreferences.Editor prefsEditor;
    private EqualizerFragment fragment;
    private int sessionId;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // install layout
        setContentView(R.layout.activity_equalizer);

        // get intent
        if (getIntent() != null) {
            // An intent without the "session_id" extra yields -1.
            sessionId = getIntent().getIntExtra("session_id", -1);
        }
        // get old state
        if (savedState != null) {
            // Saved state overrides the intent, so a recreated activity keeps the session id
            // written in onSaveInstanceState.
            sessionId = savedState.getInt("session_id");
        }
        // init prefs
        EqualizerPrefs.init(this, getPackageName(), sessionId);

        // init fragment
        if (savedState == null) {
            // create a new instance if there are no old fragments
            fragment = new EqualizerFragment();
            // Only a fresh start adds the fragment; after recreation the fragment manager restores
            // it, and adding it again would put a second copy in eq_frame.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.eq_frame, fragment, "Eq")
                    .commit();
        } else {
            // get fragment
            fragment = (EqualizerFragment) getSupportFragmentManager().findFragmentByTag("Eq");
        }

        // get shared prefs editor
        prefsEditor = getSharedPreferences("MusicPlayer_Settings",
                MODE_PRIVATE).edit();

        // configure action bar
        getSupportActionBar().setTitle(R.string.equalizer_title);
        getSupportActionBar().setLogo(R.drawable.ic_logo);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs an "EQUALIZER" event each time the screen becomes visible, including on return from
        // another screen.
        LibraryStats.logEvent("EQUALIZER");
    }

    @Override
    public void onDestroy() {
        fragment = null;
        super.onDestroy();
    }

    /**
     * putSerializable stores the id as a boxed Integer, which getInt in onCreate reads back as an
     * int.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // we should save session id on save state
        outState.putSerializable("session_id", sessionId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // inflate menu
        getMenuInflater().inflate(R.menu.equalizer, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Runs each time the menu is about to be shown, so the power icon is redrawn from the stored
     * global_enabled value.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // get power menu item
        MenuItem powerItem = menu.findItem(R.id.menu_eq_power);

        // update power button icon
        updatePowerIcon(powerItem);

        if (fragment != null) {
            fragment.updateOverlay(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toggle reads the stored value and writes its inverse; if global_enabled was
            // false, both EqualizerPrefs and "eq_settings" become true, then the icon switches to
            // the on drawable.
            case R.id.menu_eq_power: {
                // get old value of eq.global_enabled
                boolean oldValue = EqualizerPrefs.getBoolean(
                        this,
                        getPackageName(),
                        sessionId,
                        EqualizerSetting.global_enabled);
                // update value
                EqualizerPrefs.putBoolean(
                        this,
                        getPackageName(),
                        sessionId,
                        EqualizerSetting.global_enabled,
                        !oldValue);
                // update state,
                prefsEditor.putBoolean("eq_settings", !oldValue);
                // commit writes synchronously on the main thread, so the new value is stored
                // before the fragment is notified.
                prefsEditor.commit();

                // notify fragment
                fragment.updateOverlay(true);

                // update power button icon
                updatePowerIcon(item);
                break;
            }
        }

        // The base class still gets every item, the power item included.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the value back from EqualizerPrefs rather than taking it as an argument, so the icon
     * always shows what is stored.
     */
    private void updatePowerIcon(MenuItem item) {
        // get equalizer status
        boolean globalEnabled = EqualizerPrefs.getBoolean(
                this,
                getPackageName(),
                sessionId,
                EqualizerSetting.global_enabled);

        // update power button icon
        if (globalEnabled) {
            item.setIcon(R.drawable.ic_menu_eq_power_on);
        } else {
            item.setIcon(R.drawable.ic_menu_eq_power_off);
        }
    }

    @Override
    public int getAudioSessionId() {
        return sessionId;
    }
}
