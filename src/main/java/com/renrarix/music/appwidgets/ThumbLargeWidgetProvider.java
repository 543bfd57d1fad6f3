/*
 * Draws a single album-art widget whose tap opens MainActivity. onUpdate paints a view that only
 * carries the tap action, then broadcasts a command so that a receiver registered at runtime can
 * fill in the artwork. The service later calls onPlaybackBroadcast or renderViews on the shared
 * getInstance object. A render loads the current album's art, scales it to a square twice the
 * notification bitmap size, binds the tap and replaces the whole widget view.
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
 * Widget provider showing album art that opens the app
 */
public class ThumbLargeWidgetProvider extends AppWidgetProvider {
    /**
     * Shared object for the service's calls. The framework makes its own receiver objects for
     * onUpdate, and no field holds drawing state.
     */
    private static ThumbLargeWidgetProvider instance;

    public static synchronized ThumbLargeWidgetProvider getInstance() {
        if (instance == null) {
            instance = new ThumbLargeWidgetProvider();
        }
        return instance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateViews(context, appWidgetIds);
        // Forward the update to the music service
        Intent updateSongIntent = new Intent("com.renrarix.musicmobi.pixi.musicplayer.musicservicecommand");
        updateSongIntent.putExtra("command", "pixiwidgetupdate21");
        updateSongIntent.putExtra("appWidgetIds", appWidgetIds);
        // Reaches only receivers registered at runtime; without one, the widget keeps the view
        // from updateViews.
        updateSongIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(updateSongIntent);
    }

    /**
     * Initialize given widgets to default state, where we launch MainActivity on click.
     */
    private void updateViews(Context context, int[] appWidgetIds) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_thumb);
        // No image is set here, so button1 shows whatever the layout defines until renderViews
        // runs.
        bindOpenAppIntent(context, views, false);
        // Update specific list of appWidgetIds if given, otherwise default to all
        pushUpdate(context, appWidgetIds, views);
    }

    /**
     * Push given widgets using RemoteViews.
     */
    private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Null ids update all placed instances of this class; otherwise only the listed ids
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
        // False when no widget is placed, which skips loading and scaling the art.
        return appWidgetIds.length > 0;
    }

    /**
     * Handle broadcast intents on behalf of {@link MediaPlaybackService}.
     */
    public void onPlaybackBroadcast(MediaPlaybackService context, String action) {
        if (hasWidgetInstances(context)) {
            // Only the meta-changed and play-state-changed actions re-render, so new art appears
            // when the track metadata changes.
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
        final RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.appwidget_thumb);
        // Art is chosen by the album id of the playback queue's current track, and
        // createScaledBitmap below needs a non-null bitmap.
        final Bitmap thumb = AlbumArt.loadAlbumArt(service, App.getPlaybackQueue().getCurrentAlbumId(), true);
        // Twice the dimension, truncated to whole pixels: a 64px dimension gives a 128x128 bitmap.
        // Passing filter false to createScaledBitmap picks the nearest pixels without smoothing.
        final int dimensionPixelSize = res.getDimensionPixelOffset(R.dimen.notification_bitmap_size) * 2;
        // setBitmap calls ImageView.setImageBitmap on button1 by name when the widget host applies
        // the views.
        views.setBitmap(R.id.button1, "setImageBitmap", Bitmap.createScaledBitmap(thumb, dimensionPixelSize, dimensionPixelSize, false));
        bindOpenAppIntent(service, views, false);
        // Update all widget instances
        pushUpdate(service, appWidgetIds, views);
    }

    /**
     * Link up buttons to intents vis more "explicit" approach
     */
    private void bindOpenAppIntent(Context context, RemoteViews views, boolean isPlaying) {
        // Rebuilt on every bind because each RemoteViews push replaces the earlier click bindings.
        final PendingIntent openActivity = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        views.setOnClickPendingIntent(R.id.button1, openActivity);
    }

}
