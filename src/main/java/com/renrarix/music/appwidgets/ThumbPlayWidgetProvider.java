/*
 * Draws a widget with album art that opens MainActivity and a play/pause button that toggles
 * playback through MediaPlaybackService. onUpdate paints a default view with the play icon and
 * broadcasts a command so that a receiver registered at runtime can supply live state. The service
 * later calls onPlaybackBroadcast or renderViews on the shared getInstance object. A render loads
 * and scales the current album's art, picks the play or pause icon, rebinds both taps and replaces
 * the whole widget view.
 */
package com.renrarix.music.appwidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.service.MediaPlaybackService;
import com.renrarix.music.ui.MainActivity;
import com.renrarix.music.util.AlbumArt;

/**
 * Widget provider with album art and a play/pause button
 */
public class ThumbPlayWidgetProvider extends AppWidgetProvider {
    /**
     * Shared object for the service's calls. The framework makes its own receiver objects for
     * onUpdate, and no field holds drawing state.
     */
    private static ThumbPlayWidgetProvider instance;

    public static synchronized ThumbPlayWidgetProvider getInstance() {
        if (instance == null) {
            instance = new ThumbPlayWidgetProvider();
        }
        return instance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Defaults go first so both taps work even if no receiver answers the broadcast.
        updateViews(context, appWidgetIds);
        // Forward the update to the music service
        Intent updateSongIntent = new Intent("com.renrarix.musicmobi.pixi.musicplayer.musicservicecommand");
        updateSongIntent.putExtra("command", "appwidgetupdate2");
        updateSongIntent.putExtra("appWidgetIds", appWidgetIds);
        // Only receivers registered at runtime get this; with none, the widget keeps the default
        // view.
        updateSongIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(updateSongIntent);
    }

    /**
     * Initialize given widgets to default state, where we launch MainActivity on click.
     */
    private void updateViews(Context context, int[] appWidgetIds) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_thumb_plus_one);
        // Play is shown until a render reports the service's real state, and the art is left to
        // the layout.
        views.setImageViewResource(R.id.button2, R.drawable.ic_appwidget_music_play);
        bindIntents(context, views, false);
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
        // False when no widget is placed, which skips loading art and querying playback state.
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
        Resources res = service.getResources();
        final RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.appwidget_thumb_plus_one);
        // Art comes from the current track's album id in the playback queue, and
        // createScaledBitmap needs it to be non-null.
        final Bitmap thumb = AlbumArt.loadAlbumArt(service, App.getPlaybackQueue().getCurrentAlbumId(), true);
        // One times the dimension here, half the ThumbLarge size: a 64px dimension gives a 64x64
        // bitmap, scaled without filtering.
        final int dimensionPixelSize = res.getDimensionPixelOffset(R.dimen.notification_bitmap_size);
        views.setBitmap(R.id.button1, "setImageBitmap", Bitmap.createScaledBitmap(thumb, dimensionPixelSize, dimensionPixelSize, false));

        // Set correct drawable for pause state
        final boolean playing = service.isPlaying();
        if (playing) {
            views.setImageViewResource(R.id.button2, R.drawable.ic_appwidget_music_pause);
        } else {
            views.setImageViewResource(R.id.button2, R.drawable.ic_appwidget_music_play);
        }

        // Link actions buttons to intents
        bindIntents(service, views, playing);
        // Update all widget instances
        pushUpdate(service, appWidgetIds, views);
    }

    /**
     * Link up buttons to intents vis more "explicit" approach instead of broadcasting.
     */
    private void bindIntents(Context context, RemoteViews views, boolean isPlaying) {
        // button1 opens MainActivity and button2 sends togglepause to the service by its explicit
        // component. One is an activity PendingIntent and the other a service one, so they stay
        // distinct despite sharing request code 0.
        final PendingIntent openActivity = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);

        final ComponentName service = new ComponentName(context, MediaPlaybackService.class);
        final Intent togglePauseIntent = new Intent("com.renrarix.musicmobi.pixi.musicplayer.musicservicecommand.togglepause");
        togglePauseIntent.setComponent(service);
        final PendingIntent togglePauseAction = PendingIntent.getService(context, 0, togglePauseIntent, 0);
        views.setOnClickPendingIntent(R.id.button1, openActivity);
        views.setOnClickPendingIntent(R.id.button2, togglePauseAction);
    }

}
