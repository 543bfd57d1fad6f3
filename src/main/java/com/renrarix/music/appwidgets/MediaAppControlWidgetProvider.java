/*
 * Draws a five-button playback control widget (play/pause, next, previous, shuffle, repeat) and
 * keeps it in step with MediaPlaybackService. When the system asks for an update, onUpdate paints
 * a default view whose buttons send explicit service intents. It then broadcasts a command so that
 * a receiver registered at runtime can supply live state. After that, the service calls
 * onPlaybackBroadcast or renderViews on the shared getInstance object. Each push builds a fresh
 * RemoteViews and rebinds every click intent, because each updateAppWidget call replaces what the
 * widget showed before.
 */
package com.renrarix.music.appwidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.renrarix.music.R;
import com.renrarix.music.service.MediaPlaybackService;

/**
 * Widget provider with playback control buttons
 */
public class MediaAppControlWidgetProvider extends AppWidgetProvider {
    /**
     * Lazily created shared object for the service's calls. The framework creates its own receiver
     * objects for onUpdate, and no field holds drawing state, so either path draws the same
     * result.
     */
    private static MediaAppControlWidgetProvider instance;

    /**
     * Synchronized so that two threads calling at once cannot create two objects.
     */
    public static synchronized MediaAppControlWidgetProvider getInstance() {
        if (instance == null) {
            instance = new MediaAppControlWidgetProvider();
        }
        return instance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Paints defaults first so the buttons work even if no receiver answers the broadcast
        // below.
        updateViews(context, appWidgetIds);
        // Forward the update to the music service
        Intent updateSongIntent = new Intent("com.renrarix.musicmobi.pixi.musicplayer.musicservicecommand");
        updateSongIntent.putExtra("command", "appwidgetupdate2");
        updateSongIntent.putExtra("appWidgetIds", appWidgetIds);
        // Only receivers registered at runtime get this broadcast, not ones declared in the
        // manifest. If none is registered, the widget keeps the default view from updateViews.
        updateSongIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(updateSongIntent);
    }

    /**
     * Initialize given widgets to default state.
     */
    private void updateViews(Context context, int[] appWidgetIds) {
        // The play button keeps the layout's own image here; only click intents are bound, and no
        // shuffle or repeat icon is set.
        final RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.appwidget_control);

        // Associate actions so widget clicks interact with service
        bindControlIntents(context, views);

        // Push update out to all widgets
        pushUpdate(context, appWidgetIds, views);
    }

    /**
     * Push given widgets using RemoteViews.
     */
    private void pushUpdate(Context context, int[] appWidgetIds,
                            RemoteViews views) {
        // Null ids mean every placed instance of this provider class, found through its
        // ComponentName; otherwise only the listed ids change.
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetIds != null) {
            appWidgetManager.updateAppWidget(appWidgetIds, views);
        } else {
            // Update specific list of appWidgetIds if given, otherwise default to all
            appWidgetManager.updateAppWidget(new ComponentName(context, this.getClass()), views);
        }
    }

    /**
     * Check widget instance exists
     */
    private boolean hasWidgetInstances(Context context) {
        final ComponentName provider = new ComponentName(context, this.getClass());
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        // getAppWidgetIds gives an empty array when no widget of this class is placed, so this
        // returns false and the service's broadcast skips rendering.
        return appWidgetIds.length > 0;
    }

    /**
     * Handle broadcast intents on behalf of {@link MediaPlaybackService}.
     */
    public void onPlaybackBroadcast(MediaPlaybackService context, String action) {
        // Any action other than the two state-change actions is ignored, so shuffle and repeat
        // icons refresh only when one of these arrives or renderViews is called directly. Null ids
        // send the result to every instance.
        if (hasWidgetInstances(context)) {
            if ("com.renrarix.musicmobi.pixi.musicplayer.metachanged".equals(action)
                    || "com.renrarix.musicmobi.pixi.musicplayer.playstatechanged".equals(action)) {
                renderViews(context, null);
            }
        }
    }

    /**
     * Update all widget instances by pushing changes
     */
    public void renderViews(MediaPlaybackService service, int[] appWidgetIds) {
        // service must be non-null, because it is dereferenced here and by isPlaying before the
        // icon helpers run.
        final RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.appwidget_control);

        // Set correct drawable for pause state
        if (service.isPlaying()) {
            views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_pause);
        } else {
            views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_play);
        }

        // Link actions into widget
        bindControlIntents(service, views);
        setShuffleIcon(service, views);
        setRepeatIcon(service, views);

        // Push out widgets!
        pushUpdate(service, appWidgetIds, views);
    }

    /**
     * Link control buttons to service commands
     */
    private void bindControlIntents(Context context, RemoteViews views) {
        // Each intent names the service component explicitly. All five PendingIntents use request
        // code 0 but differ by action, so the system keeps them as separate PendingIntents instead
        // of reusing one.
        final ComponentName service = new ComponentName(context, MediaPlaybackService.class);

        final Intent playIntent = new Intent("com.renrarix.musicmobi.pixi.musicplayer.musicservicecommand.togglepause");
        playIntent.setComponent(service);
        views.setOnClickPendingIntent(R.id.control_play, PendingIntent.getService(context, 0, playIntent, 0));

        final Intent nextIntent = new Intent("com.renrarix.musicmobi.pixi.musicplayer.musicservicecommand.next");
        nextIntent.setComponent(service);
        views.setOnClickPendingIntent(R.id.control_next, PendingIntent.getService(context, 0, nextIntent, 0));

        final Intent previousIntent = new Intent("com.renrarix.musicmobi.pixi.musicplayer.musicservicecommand.previous");
        previousIntent.setComponent(service);
        views.setOnClickPendingIntent(R.id.control_previous, PendingIntent.getService(context, 0, previousIntent, 0));

        final Intent shuffleIntent = new Intent("com.renrarix.musicmobi.pixi.musicplayer.musicservicecommand.toggleshuffle");
        shuffleIntent.setComponent(service);
        views.setOnClickPendingIntent(R.id.control_shuffle, PendingIntent.getService(context, 0, shuffleIntent, 0));

        final Intent cycleRepeatIntent = new Intent("com.renrarix.musicmobi.pixi.musicplayer.musicservicecommand.cyclerepeat");
        cycleRepeatIntent.setComponent(service);
        views.setOnClickPendingIntent(R.id.control_repeat, PendingIntent.getService(context, 0, cycleRepeatIntent, 0));
    }

    private void setRepeatIcon(MediaPlaybackService service, RemoteViews views) {
        if (service != null) {
            // Mode 2 shows repeat-all, 1 shows repeat-once, and any other value, including 0,
            // shows repeat-off.
            switch (service.getRepeatMode()) {
                case 2:
                    views.setImageViewResource(R.id.control_repeat, R.drawable.ic_mp_repeat_all_btn);
                    break;
                case 1:
                    views.setImageViewResource(R.id.control_repeat, R.drawable.ic_mp_repeat_once_btn);
                    break;
                default:
                    views.setImageViewResource(R.id.control_repeat, R.drawable.ic_mp_repeat_off_btn);
                    break;
            }
        }
    }

    private void setShuffleIcon(MediaPlaybackService service, RemoteViews views) {
        if (service != null) {
            // Only 0 shows shuffle off; any non-zero mode shows shuffle on.
            switch (service.getShuffleMode()) {
                case 0:
                    views.setImageViewResource(R.id.control_shuffle, R.drawable.ic_mp_shuffle_off_btn);
                    break;
                default:
                    views.setImageViewResource(R.id.control_shuffle, R.drawable.ic_mp_shuffle_on_btn);
                    break;
            }
        }
    }

}
