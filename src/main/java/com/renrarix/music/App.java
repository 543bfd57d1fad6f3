package com.renrarix.music;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.renrarix.music.service.MetaSyncService;
import com.renrarix.music.util.ArtLoader;
import com.renrarix.music.util.PlaybackQueue;
import com.squareup.picasso.Picasso;

/**
 * The application: gives the rest of the code its context, image loader, request queue and play
 * queue, and starts the library scan while the library has never been synced.
 */
public class App extends Application {
    private static App instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (!ArtLoader.isArtworkSynced(this)) {
            startService(new Intent(this, MetaSyncService.class));
        }
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }

    public static Picasso getImageLoader() {
        return Picasso.with(instance);
    }

    /** The app's Volley request queue, created on first use. */
    public static RequestQueue getAppVersion() {
        if (instance.requestQueue == null) {
            instance.requestQueue = Volley.newRequestQueue(instance);
        }
        return instance.requestQueue;
    }

    public static PlaybackQueue getPlaybackQueue() {
        return PlaybackQueue.INSTANCE;
    }
}
