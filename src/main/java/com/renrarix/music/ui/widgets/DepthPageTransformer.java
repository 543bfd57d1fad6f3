package com.renrarix.music.ui.widgets;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.renrarix.music.R;

/**
 * Page transformer that fades, shifts and scales the page image.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        final int pageWidth = view.getWidth();

        // Only the child with id image is transformed, so every page must contain one.
        View image = view.findViewById(R.id.image);
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            ViewHelper.setAlpha(image, 0);

        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when moving to the left page
            ViewHelper.setAlpha(image, 1);
            ViewHelper.setTranslationX(image, 0);
            ViewHelper.setScaleX(image, 1);
            ViewHelper.setScaleY(image, 1);

        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            ViewHelper.setAlpha(image, 1 - position);

            // Counteract the default slide transition
            ViewHelper.setTranslationX(image, pageWidth * -position);

            // Scale the page down (between 0.65 and 1)
            float scaleFactor = 0.65f + (1 - 0.65f) * (1 - Math.abs(position));
            // Example: position 0.5 gives 0.65 + 0.35 * 0.5 = 0.825; at position 1 it is 0.65.
            ViewHelper.setScaleX(image, scaleFactor);
            ViewHelper.setScaleY(image, scaleFactor);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            ViewHelper.setAlpha(image, 0);
        }
    }
}
