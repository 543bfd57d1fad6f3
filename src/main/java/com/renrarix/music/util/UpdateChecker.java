/*
 * Asks a remote config endpoint, through a Volley queue, whether the installed version must be
 * force-updated, and tells a listener if so. checkForUpdate enqueues a request built by
 * ConfigRequestFactory, with this object as both success and error listener. onResponse passes the
 * parsed UpdateConfig to handleUpdateInfo, and either callback clears the stored request. Context
 * and listener are held weakly, so a caller that has been collected is neither kept alive nor
 * called back.
 */
package com.renrarix.music.util;

import android.content.Context;
import android.util.Log;

import app.request.config.ConfigRequestFactory;
import app.request.config.model.UpdateConfig;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.lang.ref.WeakReference;

public class UpdateChecker implements Response.ErrorListener, Response.Listener {

    private final WeakReference<Context> contextRef;
    private final WeakReference<UpdateListener> listenerRef;
    /**
     * Request in flight, kept for cancelCheck; null before the first check and after either
     * callback.
     */
    private Request task;

    public UpdateChecker(Context context, UpdateListener listener) {
        contextRef = new WeakReference<Context>(context);
        listenerRef = new WeakReference<UpdateListener>(listener);
    }

    /**
     * Does nothing if the context has already been collected.
     */
    public void checkForUpdate(RequestQueue requestQueue, String url) {
        Context context = contextRef.get();
        if (context != null) {
            ConfigRequestFactory factory = new ConfigRequestFactory(url, "com.renrarix.music");
            task = requestQueue.add(factory.createRequest(this, this));
        }
    }

    public void cancelCheck() {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Forces an update only when the server sets forceUpdate and the installed versionCode is
     * missing from its version codes. Example with codes {41, 42} and force on: version 40
     * triggers onForceUpdate with the update URL, while version 42 does not. Any exception here,
     * such as a failed package lookup, is logged and dropped.
     */
    public void handleUpdateInfo(UpdateConfig response) {
        task = null;
        Context context = contextRef.get();
        int currentVersion = 0;
        if (context != null) {
            try {
                currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                boolean flag = false;
                boolean forceUpdate = response.getForceUpdate();
                boolean containsVersion = containsVersion(currentVersion, response.getVersionCodes());
                Log.i("RESPONCE", "forceUpdate " + forceUpdate);
                Log.i("RESPONCE", "contains " + containsVersion);
                if(forceUpdate == true && containsVersion == false){
                    flag = true;
                }
                if (flag) {
                    Log.i("THREAD", "force update");
                    UpdateListener updateListener = listenerRef.get();
                    if (updateListener != null) {
                        String s = response.getUpdateUrl();
                        updateListener.onForceUpdate(s);
                    }
                }
            } catch (Exception e) {
                Log.e("THREAD", e.toString());
            }
        }
    }

    /**
     * Linear scan; an empty array gives false.
     */
    private static boolean containsVersion(int i, int[] versionCodes) {
        boolean flag = false;
        for (int version : versionCodes) {
            if (version == i) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public void onResponse(Object response) {
        handleUpdateInfo((UpdateConfig) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Clearing the request leaves a later cancelCheck nothing to cancel.
        task = null;
        Log.i("RESPONCE", "Error");
    }
}
