/*
 * Extends the support drawer layout with a flag that, when cleared, keeps it from handling any
 * touch.
 */
package com.renrarix.music.ui.widgets;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 *  Simple drawerlayout class that optionally disables swiping, the gesture
 * that reveals the drawer.
 */
public class ConfigurableDrawerLayout extends DrawerLayout {
    private boolean swipeEnabled = true;

    public ConfigurableDrawerLayout(Context context) {
        super(context);
    }

    public ConfigurableDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When swiping is disabled, super is never called and false is returned, so the drawer
        // neither steals drags from its children nor handles touches itself; events flow on as if
        // it were a plain container.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }
}
