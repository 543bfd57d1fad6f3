/*
 * Hands the bound playback service to BasePlayerActivity. On connect it wraps the binder as an
 * IMusicPlayerService in musicService, refreshes whichever player fragments exist and updates the
 * sliding panel. On disconnect it clears the field and finishes the activity.
 */
package com.renrarix.music.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renrarix.music.service.MusicPlayerServiceStub;

class PlayerServiceConnection implements ServiceConnection {

    final BasePlayerActivity activity;

    PlayerServiceConnection(BasePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName comp, IBinder service) {
        activity.musicService = MusicPlayerServiceStub.asInterface(service);
        if (activity.miniPlayerFragment != null) {
            activity.miniPlayerFragment.updateUi();
        }
        if (activity.nowPlayingFragment != null) {
            activity.nowPlayingFragment.refreshQueue();
        }
        if (activity.nowPlayingFragment != null) {
            activity.nowPlayingFragment.onQueueChanged();
        }
        activity.updateSlidingPanel();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.musicService = null;
        // A lost service ends the screen unless it is already finishing.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
