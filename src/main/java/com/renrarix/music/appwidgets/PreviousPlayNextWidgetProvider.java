/*
 * Draws a three-button widget with previous, play/pause and next, driven by MediaPlaybackService.
 * onUpdate paints a default view with the play icon and broadcasts a command so that a receiver
 * registered at runtime can send live state. The service later calls onPlaybackBroadcast or
 * renderViews on the shared getInstance object. Each render builds a new RemoteViews, sets all
 * three icons, rebinds the click intents and pushes the result, since each updateAppWidget call
 * replaces the earlier view.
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
 * 3x1 widget provider
 */
public class PreviousPlayNextWidgetProvider extends AppWidgetProvider {
    /**
     * Shared object for the service's calls. The framework makes its own receiver objects for
     * onUpdate, and no field holds drawing state, so both paths draw alike.
     */
    private static PreviousPlayNextWidgetProvider instance;

    public static synchronized PreviousPlayNextWidgetProvider getInstance() {
        if (instance == null) {
            instance = new PreviousPlayNextWidgetProvider();
        }
        return instance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Defaults go first so the buttons work even if no receiver answers the broadcast.
        updateViews(context, appWidgetIds);
        // Forward the update to the music service
        Intent updateSongIntent = new Intent("com.renrarix.musicmobi.pixi.musicplayer.musicservicecommand");
        updateSongIntent.putExtra("command", "pixiwidgetupdate11");
        updateSongIntent.putExtra("appWidgetIds", appWidgetIds);
        // Reaches only receivers registered at runtime; with none registered, the widget keeps the
        // default view.
        updateSongIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(updateSongIntent);
    }

    /**
     * Initialize given widgets to default state.
     */
    private void updateViews(Context context, int[] appWidgetIds) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_three_x_one);
        views.setImageViewResource(R.id.button1, R.drawable.ic_appwidget_music_previous);
        // The middle button starts as play because no playback state is known at this point.
        views.setImageViewResource(R.id.button2, R.drawable.ic_appwidget_music_play);
        views.setImageViewResource(R.id.button3, R.drawable.ic_appwidget_music_next);

        // Link actions buttons to intents
        bindButtonIntents(context, views, false);

        // Update specific list of appWidgetIds if given, otherwise default to all
        pushUpdate(context, appWidgetIds, views);
    }

    /**
     * Push given widgets using RemoteViews.
     */
    private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Null ids update every placed instance of this class; otherwise only the listed ids
        // change.
        if (appWidgetIds != null) {
            appWidgetManager.updateAppWidget(appWidgetIds, views);
        } else {
            appWidgetManager.updateAppWidget(new ComponentName(context, this.getClass()), views);
        }
    }

    /**
     * Check widget instance exists
     */
    private boolean hasWidgetInstances(Context context) {
        final ComponentName provider = new ComponentName(context, getClass());
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        // An empty id array, meaning no widget is placed, makes this false and skips rendering.
        return appWidgetIds.length > 0;
    }

    /**
     * Handle broadcast intents on behalf of {@link MediaPlaybackService}.
     */
    public void onPlaybackBroadcast(MediaPlaybackService context, String action) {
        if (hasWidgetInstances(context)) {
            // Only the meta-changed and play-state-changed actions re-render; every other action
            // is ignored. Null ids reach all instances.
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
        // All three icons are set again because the new RemoteViews replaces the previous one
        // entirely. service must be non-null.
        final RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.appwidget_three_x_one);
        views.setImageViewResource(R.id.button1, R.drawable.ic_appwidget_music_previous);
        views.setImageViewResource(R.id.button3, R.drawable.ic_appwidget_music_next);

        // Set correct drawable for pause state
        final boolean playing = service.isPlaying();
        if (playing) {
            views.setImageViewResource(R.id.button2, R.drawable.ic_appwidget_music_pause);
        } else {
            views.setImageViewResource(R.id.button2, R.drawable.ic_appwidget_music_play);
        }

        // Link actions buttons to intents
        bindButtonIntents(service, views, playing);
        // Update all widget instances
        pushUpdate(service, appWidgetIds, views);
    }

    /**
     * Link up buttons to intents vis more "explicit" approach
     */
    private void bindButtonIntents(Context context, RemoteViews views, boolean isPlaying) {
        // button1 maps to previous, button2 to toggle pause and button3 to next. The three
        // PendingIntents share request code 0 but differ by action, so the system keeps them
        // apart.
        final ComponentName service = new ComponentName(context, MediaPlaybackService.class);

        final Intent playIntent = new Intent("com.renrarix.musicmobi.pixi.musicplayer.musicservicecommand.togglepause");
        playIntent.setComponent(service);
        views.setOnClickPendingIntent(R.id.button2, PendingIntent.getService(context, 0, playIntent, 0));

        final Intent nextIntent = new Intent("com.renrarix.musicmobi.pixi.musicplayer.musicservicecommand.next");
        nextIntent.setComponent(service);
        views.setOnClickPendingIntent(R.id.button3, PendingIntent.getService(context, 0, nextIntent, 0));

        final Intent previousIntent = new Intent("com.renrarix.musicmobi.pixi.musicplayer.musicservicecommand.previous");
        previousIntent.setComponent(service);
        views.setOnClickPendingIntent(R.id.button1, PendingIntent.getService(context, 0, previousIntent, 0));
    }

}
