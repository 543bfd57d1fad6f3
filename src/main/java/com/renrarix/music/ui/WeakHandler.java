/*
 * Runs the mini player's progress loop on the main thread while holding the fragment only weakly,
 * so queued messages do not keep a destroyed fragment alive and the loop ends once it is
 * collected.
 */
package com.renrarix.music.ui;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Used by MiniPlayerFragment
 */
class WeakHandler extends Handler {
    private final WeakReference fragmentRef;

    public WeakHandler(MiniPlayerFragment fragment) {
        fragmentRef = new WeakReference(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        MiniPlayerFragment fragment = (MiniPlayerFragment) fragmentRef.get();
        if (fragment != null) {
            switch (msg.what) {
                case 1:
                    // updateProgress returns the delay that scheduleProgress uses to book the next
                    // message, so each update schedules the next; other message codes are ignored.
                    fragment.scheduleProgress(fragment.updateProgress());
                    break;
            }
        }

    }
}
