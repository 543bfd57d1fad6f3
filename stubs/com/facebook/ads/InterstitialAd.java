package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Facebook Audience Network's interstitial ad (not served): it loads nothing and, as
 * the real one does when no ad is available, reports an error to its listener on the main thread.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onError(InterstitialAd.this, new AdError("No ad: this build has no ad network"));
                }
            }
        });
    }

    /** Never reached in this build, since no ad loads; shows nothing. */
    public boolean show() {
        return false;
    }

    public void destroy() {
        destroyed = true;
    }
}
