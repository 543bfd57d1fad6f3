/*
 * Stores the bass boost knob value for the current audio session and briefly shows it as a
 * percentage in the equalizer's info text.
 */
package com.renrarix.music.ui;

import android.content.Context;

import com.renrarix.music.util.EqualizerPrefs;
import com.renrarix.music.util.EqualizerSetting;

class BassBoostCallback extends EffectCallback {
    public BassBoostCallback(EqualizerFragment fragment) {
        super(fragment);
    }

    @Override
    protected void applyEffect(Context context, EqualizerFragment fragment, int audioSession, int value) {
        EqualizerPrefs.putBoolean(context, context.getPackageName(), audioSession, EqualizerSetting.bb_enabled, true);
        // The knob value is stored times ten, so a knob value of 5 is saved as a strength of 50;
        // onStart divides by ten to restore the knob. A value of 0 leaves the effect stored as
        // disabled.
        EqualizerPrefs.putInt(context, context.getPackageName(), audioSession, EqualizerSetting.bb_strength, value * 10);
        if (value == 0) {
            EqualizerPrefs.putBoolean(context, context.getPackageName(), audioSession, EqualizerSetting.bb_enabled, false);
        }
        fragment.showOverlay(value, 1000);
    }
}
