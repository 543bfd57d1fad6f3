/*
 * Hides the given view with GONE when the animation it listens to ends, so the view also stops
 * taking layout space; start and repeat are ignored.
 */
package com.renrarix.music.ui.widgets;

import android.view.View;
import android.view.animation.Animation;

public class ViewDisappearAnimationListener implements Animation.AnimationListener {
    private View view;

    public ViewDisappearAnimationListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
