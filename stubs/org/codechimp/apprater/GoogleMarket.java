package org.codechimp.apprater;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the rating prompt's market (no registry serves the library): the store page of
 * the running app.
 */
public class GoogleMarket implements Market {
    @Override
    public Uri getMarketURI(Context context) {
        return Uri.parse("market://details?id=" + context.getPackageName());
    }
}
