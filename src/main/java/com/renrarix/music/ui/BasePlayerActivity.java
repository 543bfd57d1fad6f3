/*
 * Base for screens that host a slide-up music player. It starts and binds MediaPlaybackService,
 * places a mini player and a full player fragment, and shows the sliding panel only while the
 * service is connected and the queue is not empty. PlayerServiceConnection stores the service in
 * musicService. PlayerStateReceiver forwards queue, play-state and metadata broadcasts to
 * onPlayerBroadcast, which refreshes the panel and both fragments. Subclasses supply the layout
 * through setUpLayout, which runs first in onCreate. While started it also runs an update check
 * and replaces itself with ForceUpdateActivity when a forced update is reported.
 */
package com.renrarix.music.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.service.MediaPlaybackService;
import com.renrarix.music.ui.activity.AudioSessionProvider;
import com.renrarix.music.ui.activity.PlayerPanelHost;
import com.renrarix.music.ui.widgets.SlidingUpPanelLayout;
import com.renrarix.music.ui.widgets.ViewAppearAnimationListener;
import com.renrarix.music.ui.widgets.ViewDisappearAnimationListener;
import com.renrarix.music.util.UpdateChecker;
import com.renrarix.music.util.UpdateListener;
import com.renrarix.music.util.MediaTypes.MediaCategory;
import com.renrarix.music.util.MediaTypes.ShuffleMode;
import com.facebook.appevents.AppEventsLogger;

/**
 * Base activity which contains the SlidingUpPanel, the MusicPlayer, and the MiniPlayer.
 */
public abstract class BasePlayerActivity extends AppCompatActivity implements AudioSessionProvider, PlayerPanelHost, SlidingUpPanelLayout.PanelSlideListener, UpdateListener {

    /**
     * Null until PlayerServiceConnection connects and again after a disconnect; getAudioSessionId and
     * updateSlidingPanel check for that.
     */
    protected IMusicPlayerService musicService;
    private ServiceConnection serviceConnection = new PlayerServiceConnection(this);
    private final PlayerStateReceiver playerStateReceiver = new PlayerStateReceiver(this);

    MusicPlayerFragment nowPlayingFragment;
    MiniPlayerFragment miniPlayerFragment;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    
    private SlidingUpPanelLayout slidingLayout;
    private UpdateChecker licenseChecker;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Must run before the lookups below; the layout it sets has to contain sliding_layout,
        // mini_player, now_playing_fragment and the panel title view.
        setUpLayout();

        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        
        /** sliding panel */
        slidingLayout = (SlidingUpPanelLayout)this.findViewById(R.id.sliding_layout);
        slidingLayout.setShadowDrawable(getResources().getDrawable(R.drawable.above_shadow));
        slidingLayout.setEnableDragViewTouchEvents(true);
        slidingLayout.setPanelSlideListener(this);
        // The panel starts hidden; updateSlidingPanel shows it once the service connects with a
        // non-empty queue.
        slidingLayout.hidePanel();

        // bind to music service
        final Intent intent = new Intent(App.getContext(), MediaPlaybackService.class);
        // Binding delivers the service asynchronously to PlayerServiceConnection, so musicService
        // is still null for the rest of onCreate.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        // Either the intent's music_player extra or a saved expanded panel counts as showing the
        // player, and in that case the mini player is hidden.
        boolean showingPlayer = getIntent() != null ? (getIntent().getBooleanExtra("music_player", false)) : false;
        showingPlayer = (icicle != null ? (showingPlayer | icicle.getBoolean("slideup_pane")) 
                : showingPlayer);
        
        if (showingPlayer) {
            findViewById(R.id.mini_player).setVisibility(View.GONE);
        } else {
            findViewById(R.id.mini_player).setVisibility(View.VISIBLE);
        }
        
        // mini player and now playing fragments
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Fragments are created only when there is no saved state. After recreation the ones
        // recorded under the same tags in onSaveInstanceState are used, so they are not added
        // twice.
        if (icicle == null) {
            miniPlayerFragment = new MiniPlayerFragment();
            nowPlayingFragment = new MusicPlayerFragment();
            ft.replace(R.id.mini_player, miniPlayerFragment, MiniPlayerFragment.TAG);
            ft.replace(R.id.now_playing_fragment, nowPlayingFragment, MusicPlayerFragment.TAG);
            ft.commit();
            
        } else {
            miniPlayerFragment = (MiniPlayerFragment) getSupportFragmentManager().getFragment(icicle,
                    MiniPlayerFragment.TAG);
            nowPlayingFragment = (MusicPlayerFragment) getSupportFragmentManager().getFragment(
                    icicle, MusicPlayerFragment.TAG);
        }
        
        // Starting the service as well as binding it keeps it running after this activity unbinds.
        startService(new Intent(App.getContext(), MediaPlaybackService.class));
        licenseChecker = new UpdateChecker(this, this);
        
    }

    @Override
    public void onStart() {
        super.onStart();
        
        final IntentFilter filter = new IntentFilter();
        // These are the three actions onPlayerBroadcast handles; the receiver is registered only
        // between onStart and onStop.
        filter.addAction("com.renrarix.musicmobi.pixi.musicplayer.queuechanged");
        filter.addAction("com.renrarix.musicmobi.pixi.musicplayer.playstatechanged");
        filter.addAction("com.renrarix.musicmobi.pixi.musicplayer.metachanged");
        
        registerReceiver(playerStateReceiver, new IntentFilter(filter));
        
        AppEventsLogger.activateApp(this); 	// Fb app events
        licenseChecker.checkForUpdate(App.getAppVersion(), "YOUR_UPDATE_KEY");
        
        // Refreshes both fragments each time the screen becomes visible, because broadcasts were
        // not received while stopped.
        miniPlayerFragment.updateUi();
        nowPlayingFragment.refreshQueue();
    }
    
    @Override
    public void onStop() {
        AppEventsLogger.deactivateApp(this);	// Fb app events
        unregisterReceiver(playerStateReceiver);
        licenseChecker.cancelCheck();
        super.onStop();
    }

    @Override
    public void onForceUpdate(String updateUrl) {
        // Display force update activity
        Intent forceUpdateActivityLaunch = new Intent(this, ForceUpdateActivity.class);
        forceUpdateActivityLaunch.putExtra("update_url", updateUrl);
        forceUpdateActivityLaunch.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(forceUpdateActivityLaunch);
        // The current screen finishes so that back navigation does not return to it.
        finish();
        return;
    }

    @Override
    public void onDestroy() {
        // The binding made in onCreate is released whether or not it has connected.
        unbindService(serviceConnection);
        miniPlayerFragment = null;
        nowPlayingFragment = null;
        slidingLayout = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player and leaves the screen only when the panel is not
        // expanded.
        if (slidingLayout.isPanelExpanded()) {
            /** minimize music player */
            slidingLayout.collapsePanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getSupportFragmentManager().putFragment(outState, MiniPlayerFragment.TAG,
                miniPlayerFragment);
        getSupportFragmentManager().putFragment(outState, MusicPlayerFragment.TAG,
                nowPlayingFragment);
        // Read back in onCreate to decide whether the mini player starts hidden.
        outState.putBoolean("slideup_pane", slidingLayout.isPanelExpanded());
        super.onSaveInstanceState(outState);
    }

    @Override
    public SlidingUpPanelLayout getSlidingPanel() {
        return slidingLayout;
    }

    /** SlidingUpPanel Listener **/
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (!(this instanceof SearchActivity)) {
            if (slideOffset < 0.2) {
                if (getSupportActionBar().isShowing()) {
                    getSupportActionBar().hide();
                }
            } else {
                if (!getSupportActionBar().isShowing()) {
                    getSupportActionBar().show();
                }
            }
        }
    }

    @Override
    public void onPanelExpanded(View panel) {
        final View view = findViewById(R.id.mini_player);
        final Animation anim = fadeOutAnimation;
        // The same Animation object is reused across calls, so each call replaces its listener.
        anim.setAnimationListener(new ViewDisappearAnimationListener(view));
        view.startAnimation(anim);
    }

    @Override
    public void onPanelCollapsed(View panel) {
        final View view = findViewById(R.id.mini_player);
        final Animation anim = fadeInAnimation;
        anim.setAnimationListener(new ViewAppearAnimationListener(view));
        view.startAnimation(anim);
    }

    @Override
    public void onPanelAnchored(View panel) {
        TextView title = (TextView) findViewById(R.id.track_pager_title_text);
        title.setSelected(true);
    }

    @Override
    public int getAudioSessionId() {
        // Returns -1 when the service is not connected or the remote call fails, which callers can
        // tell apart from a session id.
        if (musicService != null) {
            try {
                return musicService.getAudioSessionId();
            } catch (RemoteException e) {
                //
            }
        }
        return -1;
    }

    @Override
    public IMusicPlayerService getPlayerService() {
        return musicService;
    }

    public void onPlayerBroadcast(String what) {
        // Panel visibility is refreshed for every action before the matching fragment callbacks
        // run. The fragments are null-checked because onDestroy clears them.
        updateSlidingPanel();
        if (what.equals("com.renrarix.musicmobi.pixi.musicplayer.queuechanged")) {
            if (miniPlayerFragment != null) {
                miniPlayerFragment.onQueueChanged();
            }
            if (nowPlayingFragment != null) {
                nowPlayingFragment.onQueueChanged();
            }
        } else if (what.equals("com.renrarix.musicmobi.pixi.musicplayer.playstatechanged")) {
            if (miniPlayerFragment != null) {
                miniPlayerFragment.onPlayStateChanged();
            }
            if (nowPlayingFragment != null) {
                nowPlayingFragment.onPlayStateChanged();
            }
        } else if (what.equals("com.renrarix.musicmobi.pixi.musicplayer.metachanged")) {
            if (miniPlayerFragment != null) {
                miniPlayerFragment.onMetaChanged();
            }
            if (nowPlayingFragment != null) {
                nowPlayingFragment.onMetaChanged();
            }
        }
    }

    protected abstract void setUpLayout();

    protected void updateSlidingPanel() {
        if (slidingLayout != null) {
            // Shown only while connected and with a non-empty queue, and hidden otherwise,
            // including before the first connection.
            if (musicService != null && (!App.getPlaybackQueue().isEmpty())) {
                slidingLayout.showPanel();
            } else {
                slidingLayout.hidePanel();
            }
        }
    }

    public void playTrack(long id, MediaCategory category) {
        try {
            // Shuffle is turned on when it is off before the tracks are played. A
            // remote error drops the request silently.
            final boolean shuffleOff = ShuffleMode.fromValue(musicService
                    .getShuffleMode()) == ShuffleMode.Off;
            if (shuffleOff) {
                musicService.toggleShuffle();
            }
            queueTrack(id, category, -1);
        } catch (final RemoteException err) {
            //
        }
    }

    /**
     * Hands a track to the music service at the given queue position.
     *
     * @param queueInsertPosition Position in which to queue song.
     */
    public void queueTrack(long id, MediaCategory category, int queueInsertPosition) {
        // musicService must already be connected. A remote error is swallowed, so the request is
        // silently dropped.
        try {
            musicService.playAt(id, MediaCategory.toInt(category), queueInsertPosition);
        } catch (RemoteException e) {
            //
        }
    }
}
