package com.renrarix.music.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.IBinder;
import android.util.Log;

import com.renrarix.music.appwidgets.MediaAppControlWidgetProvider;
import com.renrarix.music.appwidgets.PreviousPlayNextWidgetProvider;
import com.renrarix.music.appwidgets.ThumbLargeWidgetProvider;
import com.renrarix.music.appwidgets.ThumbPlayWidgetProvider;
import com.renrarix.music.ui.ScreenlockActivity;
import com.renrarix.music.util.EqualizerPrefs;
import com.renrarix.music.util.EqualizerSetting;
import com.renrarix.music.util.MediaTypes.MediaCategory;
import com.renrarix.music.util.MediaTypes.RepeatMode;
import com.renrarix.music.util.MediaTypes.ShuffleMode;
import com.renrarix.music.util.PlaybackQueue;

import java.util.Random;

/**
 * Plays the tracks of PlaybackQueue with a MediaPlayer. Screens and widgets drive it through its
 * binder and the widget actions, and follow it through the metachanged, playstatechanged and
 * queuechanged broadcasts. The queue is saved whenever it changes, the current track whenever one
 * opens, and both are restored when the service is created again.
 */
public class MediaPlaybackService extends Service implements MediaPlayer.OnCompletionListener {
    private static final String TAG = MediaPlaybackService.class.getSimpleName();
    private static final String PREFIX = "com.renrarix.musicmobi.pixi.musicplayer.";
    static final String META_CHANGED = PREFIX + "metachanged";
    static final String PLAYSTATE_CHANGED = PREFIX + "playstatechanged";
    static final String QUEUE_CHANGED = PREFIX + "queuechanged";
    private static final String SERVICE_COMMAND = PREFIX + "musicservicecommand";
    private static final String TRACK_UPDATED = "com.renrarix.music.ui.TrackDetailsActivity.UPDATE";

    private final PlaybackQueue queue = PlaybackQueue.INSTANCE;
    private final MediaPlayer player = new MediaPlayer();
    private final IBinder binder = new ServiceStub();
    /** True once the current track is loaded into the player, so position and seeking apply. */
    private boolean prepared;
    private boolean playing;
    /**
     * The session's effects, made when playback first starts; the equalizer is made last, so that
     * it existing means all three do.
     */
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;

    /**
     * The equalizer screen stores its settings per audio session; once the effects exist, each
     * change is applied at once. Held in a field because preferences keep their listeners weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener effectSettingsListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (equalizer != null) {
                applyEffects();
            }
        }
    };

    /** Widget updates and edited track details reach the service as broadcasts. */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TRACK_UPDATED.equals(intent.getAction())) {
                if (queue.refreshItem(intent.getLongExtra("media_id", -1))) {
                    notifyChange(META_CHANGED);
                }
                return;
            }
            String command = intent.getStringExtra("command");
            int[] ids = intent.getIntArrayExtra("appWidgetIds");
            if ("appwidgetupdate2".equals(command)) {
                // The control and thumb-play widgets send the same command, so both redraw all of
                // their instances.
                MediaAppControlWidgetProvider.getInstance().renderViews(MediaPlaybackService.this, null);
                ThumbPlayWidgetProvider.getInstance().renderViews(MediaPlaybackService.this, null);
            } else if ("pixiwidgetupdate11".equals(command)) {
                PreviousPlayNextWidgetProvider.getInstance().renderViews(MediaPlaybackService.this, ids);
            } else if ("pixiwidgetupdate21".equals(command)) {
                ThumbLargeWidgetProvider.getInstance().renderViews(MediaPlaybackService.this, ids);
            }
        }
    };

    /** Nothing else opens the lock-screen player: it comes up when the screen goes off during playback. */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (playing) {
                startActivity(new Intent(MediaPlaybackService.this, ScreenlockActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player.setOnCompletionListener(this);
        queue.restoreQueue();
        anchorShuffle();
        if (!queue.isEmpty()) {
            open(false);
        }
        IntentFilter filter = new IntentFilter(SERVICE_COMMAND);
        filter.addAction(TRACK_UPDATED);
        registerReceiver(receiver, filter);
        effectSettings().registerOnSharedPreferenceChangeListener(effectSettingsListener);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if ((SERVICE_COMMAND + ".togglepause").equals(action)) {
            if (playing) {
                pause();
            } else {
                play();
            }
        } else if ((SERVICE_COMMAND + ".next").equals(action)) {
            skip(true);
        } else if ((SERVICE_COMMAND + ".previous").equals(action)) {
            skip(false);
        } else if ((SERVICE_COMMAND + ".toggleshuffle").equals(action)) {
            queue.toggleShuffle();
            modesChanged();
        } else if ((SERVICE_COMMAND + ".cyclerepeat").equals(action)) {
            queue.cycleRepeatMode();
            modesChanged();
        } else if ((SERVICE_COMMAND + ".pause").equals(action)) {
            // The sleep timer's alarm.
            pause();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        unregisterReceiver(screenOffReceiver);
        queue.saveQueue();
        releaseEffects();
        player.release();
        super.onDestroy();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** 0 off, 1 repeat the track, 2 repeat the queue, as the widgets read it. */
    public int getRepeatMode() {
        return RepeatMode.toInt(queue.getRepeatMode());
    }

    /** 0 off, 1 on, as the widgets read it. */
    public int getShuffleMode() {
        return ShuffleMode.toInt(queue.getShuffleMode());
    }

    /** At the end of a track, plays on as the repeat mode says, or stops after the last one. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (queue.hasNext()) {
            queue.next();
            open(true);
        } else {
            playing = false;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    /** Loads the queue's current track, starting it when asked, and announces it. */
    private void open(boolean play) {
        prepared = false;
        player.reset();
        try {
            player.setDataSource(queue.getCurrentPath());
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            Log.e(TAG, "Cannot play " + queue.getCurrentPath(), e);
        }
        playing = false;
        // The track restored at the next start, as the process may end without onDestroy.
        getSharedPreferences("media_queue_settings", MODE_PRIVATE).edit()
                .putInt("current_track_number", queue.getCurrentIndex()).commit();
        if (play && prepared) {
            applyEffects();
            player.start();
            playing = true;
        }
        notifyChange(META_CHANGED);
        notifyChange(PLAYSTATE_CHANGED);
    }

    private void play() {
        if (queue.isEmpty()) {
            return;
        }
        if (!prepared) {
            open(true);
        } else if (!playing) {
            applyEffects();
            player.start();
            playing = true;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    private void pause() {
        if (playing) {
            player.pause();
            playing = false;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    private void skip(boolean forward) {
        if (!queue.isEmpty()) {
            if (forward) {
                queue.next();
            } else {
                queue.previous();
            }
            open(true);
        }
    }

    private SharedPreferences effectSettings() {
        return EqualizerPrefs.prefs(this, getPackageName(), player.getAudioSessionId());
    }

    /**
     * Gives the player's session the equalizer, bass boost and virtualizer settings stored for it.
     * Power off on the equalizer screen turns all three off. A device without these effects plays
     * on without them.
     */
    private void applyEffects() {
        int session = player.getAudioSessionId();
        String pkg = getPackageName();
        try {
            if (equalizer == null) {
                bassBoost = new BassBoost(0, session);
                virtualizer = new Virtualizer(0, session);
                equalizer = new Equalizer(0, session);
            }
            boolean on = EqualizerPrefs.getBoolean(this, pkg, session, EqualizerSetting.global_enabled);
            int[] levels = EqualizerPrefs.getIntArray(this, pkg, session, EqualizerSetting.eq_band_level);
            for (short band = 0; band < levels.length; band++) {
                equalizer.setBandLevel(band, (short) levels[band]);
            }
            equalizer.setEnabled(on);
            bassBoost.setStrength((short) EqualizerPrefs.getInt(this, pkg, session, EqualizerSetting.bb_strength));
            bassBoost.setEnabled(on && EqualizerPrefs.getBoolean(this, pkg, session, EqualizerSetting.bb_enabled));
            virtualizer.setStrength((short) EqualizerPrefs.getInt(this, pkg, session, EqualizerSetting.virt_strength));
            virtualizer.setEnabled(on && EqualizerPrefs.getBoolean(this, pkg, session, EqualizerSetting.virt_enabled));
        } catch (RuntimeException e) {
            Log.e(TAG, "No audio effects for session " + session, e);
        }
    }

    private void releaseEffects() {
        effectSettings().unregisterOnSharedPreferenceChangeListener(effectSettingsListener);
        if (equalizer != null) {
            equalizer.release();
            bassBoost.release();
            virtualizer.release();
        }
    }

    /**
     * A loaded or restored queue anchors the shuffle order on its first row, or on none: turning
     * shuffle off and on anchors it on the current track alone, counted once as played.
     */
    private void anchorShuffle() {
        if (queue.getShuffleMode() == ShuffleMode.On) {
            queue.toggleShuffle();
            queue.toggleShuffle();
        }
    }

    private void modesChanged() {
        queue.saveQueue();
        notifyChange(PLAYSTATE_CHANGED);
    }

    private void queueChanged() {
        queue.saveQueue();
        notifyChange(QUEUE_CHANGED);
    }

    private void notifyChange(String what) {
        sendBroadcast(new Intent(what).setPackage(getPackageName()));
        MediaAppControlWidgetProvider.getInstance().onPlaybackBroadcast(this, what);
        PreviousPlayNextWidgetProvider.getInstance().onPlaybackBroadcast(this, what);
        ThumbLargeWidgetProvider.getInstance().onPlaybackBroadcast(this, what);
        ThumbPlayWidgetProvider.getInstance().onPlaybackBroadcast(this, what);
    }

    /** The binder handed to screens. */
    private class ServiceStub extends MusicPlayerServiceStub {
        /** Replaces the queue with the tracks of a category item and plays from offset, or from a random track for -1. */
        @Override
        public void playAt(long id, int type, int offset) {
            queue.clear();
            queue.loadItems(0, id, MediaCategory.fromValue(type));
            if (!queue.isEmpty()) {
                queue.setCurrentIndex(offset >= 0 ? offset : new Random().nextInt(queue.size()));
                anchorShuffle();
                open(true);
            }
            queueChanged();
        }

        /** Inserts the tracks of a category item after the current track for -1, at the end for -2. */
        @Override
        public void enqueueTrack(long id, int type, int offset) {
            boolean wasEmpty = queue.isEmpty();
            int index = offset == -2 || wasEmpty ? queue.size() : queue.getCurrentIndex() + 1;
            queue.loadItems(index, id, MediaCategory.fromValue(type));
            if (wasEmpty && !queue.isEmpty()) {
                open(true);
            }
            queueChanged();
        }

        /** Plays or resumes. */
        @Override
        public void play() {
            MediaPlaybackService.this.play();
        }

        @Override
        public void pause() {
            MediaPlaybackService.this.pause();
        }

        /** Plays or resumes: the play button calls it. */
        @Override
        public void resume() {
            MediaPlaybackService.this.play();
        }

        /** Goes to the previous track. */
        @Override
        public void previous() {
            skip(false);
        }

        /** Goes to the next track. */
        @Override
        public void next() {
            skip(true);
        }

        /** The length of the current track in ms. */
        @Override
        public long getDuration() {
            return prepared ? player.getDuration() : 0;
        }

        /** The playback position in the current track in ms. */
        @Override
        public long getPosition() {
            return prepared ? player.getCurrentPosition() : 0;
        }

        /** Seeks to the given position in ms and returns it. */
        @Override
        public long seek(long position) {
            if (prepared) {
                player.seekTo((int) position);
            }
            return position;
        }

        /** The player's audio session id. */
        @Override
        public int getAudioSessionId() {
            return player.getAudioSessionId();
        }

        /** Turns shuffle on or off. */
        @Override
        public void toggleShuffle() {
            queue.toggleShuffle();
            modesChanged();
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void setRepeat(int repeatMode) {
            while (queue.getRepeatMode() != RepeatMode.fromValue(repeatMode)) {
                queue.cycleRepeatMode();
            }
            modesChanged();
        }

        /** The shuffle mode, 0 off, 1 on. */
        @Override
        public int getShuffleMode() {
            return MediaPlaybackService.this.getShuffleMode();
        }

        /** Plays the queue's track at the given position. */
        @Override
        public void setQueuePosition(int position) {
            queue.setCurrentIndex(position);
            open(true);
        }

        /** Cycles the repeat mode. */
        @Override
        public void cycleRepeatMode() {
            queue.cycleRepeatMode();
            modesChanged();
        }

        /** Stores a band's level as the equalizer screen does; the settings listener applies it. */
        @Override
        public void setEqualizerBand(int band, int level) {
            EqualizerPrefs.putIntAt(MediaPlaybackService.this, getPackageName(), player.getAudioSessionId(),
                    EqualizerSetting.eq_band_level, level, band);
        }

        /** Takes a deleted file out of the queue and returns how many entries went. */
        @Override
        public int removeAllByPath(String path) {
            String current = queue.getCurrentPath();
            int removed = queue.removeAllByPath(path);
            if (removed > 0) {
                if (queue.isEmpty()) {
                    player.reset();
                    prepared = false;
                    playing = false;
                } else if (!current.equals(queue.getCurrentPath())) {
                    open(playing);
                }
                queueChanged();
            }
            return removed;
        }

        /** The repeat mode, 0 off, 1 the track, 2 the queue. */
        @Override
        public int getRepeatMode() {
            return MediaPlaybackService.this.getRepeatMode();
        }
    }
}
