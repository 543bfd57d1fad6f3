package com.renrarix.music;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * The application: gives the rest of the code its context.
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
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
}
