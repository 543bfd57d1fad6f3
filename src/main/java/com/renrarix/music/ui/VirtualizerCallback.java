/*
 * Stores the virtualizer knob value for the current audio session and briefly shows it as a
 * percentage in the equalizer's info text.
 */
package com.renrarix.music.ui;

import android.content.Context;

import com.renrarix.music.util.EqualizerPrefs;
import com.renrarix.music.util.EqualizerSetting;

class VirtualizerCallback extends EffectCallback {

    public VirtualizerCallback(EqualizerFragment fragment) {
        super(fragment);
    }

    @Override
    protected void applyEffect(Context context, EqualizerFragment fragment, int audioSession, int value) {
        EqualizerPrefs.putBoolean(context, context.getPackageName(), audioSession, EqualizerSetting.virt_enabled, true);
        // Stored times ten, so a knob value of 4 is saved as 40 and onStart divides by ten to
        // restore the knob. A value of 0 leaves the virtualizer stored as disabled.
        EqualizerPrefs.putInt(context, context.getPackageName(), audioSession, EqualizerSetting.virt_strength, value * 10);
        if (value == 0) {
            EqualizerPrefs.putBoolean(context, context.getPackageName(), audioSession, EqualizerSetting.virt_enabled, false);
        }
        fragment.showOverlay(value, 1000);
    }
}
