/*
 * Click listener for the equalizer overlay whose onClick does nothing. Setting it makes the
 * overlay clickable, so taps stop on the overlay.
 */
package com.renrarix.music.ui;

import android.view.View;

/**
 * Ничего не делает
 */
class OverlayClickListener implements View.OnClickListener {

    final EqualizerFragment fragment;

    OverlayClickListener(EqualizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

    }

}
