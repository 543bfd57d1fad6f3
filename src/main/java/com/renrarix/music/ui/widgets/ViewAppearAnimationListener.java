package com.renrarix.music.ui.widgets;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows a hidden view for its appear animation. A hidden view is never drawn, so its animation
 * would never start: the view is shown at once and the animation then fades it in.
 */
public class ViewAppearAnimationListener implements Animation.AnimationListener {
    public ViewAppearAnimationListener(View view) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
