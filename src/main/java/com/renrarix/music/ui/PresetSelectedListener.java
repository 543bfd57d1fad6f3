/*
 * Spinner listener that stores a newly chosen preset through selectPreset when the position
 * differs from the last one seen, then records that position.
 */
package com.renrarix.music.ui;

import android.view.View;
import android.widget.AdapterView;

class PresetSelectedListener implements AdapterView.OnItemSelectedListener {

    final EqualizerFragment fragment;

    PresetSelectedListener(EqualizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
        // A repeat of the recorded position, such as the initial setSelection, stores nothing.
        if (i != fragment.selectedPreset) {
            fragment.selectPreset(i);
        }
        fragment.selectedPreset = i;
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
        // unused
    }
}
