/*
 * Forwards each received player broadcast's action string to BasePlayerActivity.onPlayerBroadcast,
 * holding the activity only through a weak reference so the registered receiver does not keep it
 * alive.
 */
package com.renrarix.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

class PlayerStateReceiver extends BroadcastReceiver {

    private final WeakReference activityRef;

    public PlayerStateReceiver(BasePlayerActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final BasePlayerActivity activity = (BasePlayerActivity) activityRef.get();
        if (activity != null) {
            activity.onPlayerBroadcast(intent.getAction());
        }
    }

}
