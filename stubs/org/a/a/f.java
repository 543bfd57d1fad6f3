package org.a.a;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the rating prompt's market (no registry serves the library): the store page of
 * the running app.
 */
public class f {
    Uri getMarketUri(Context context) {
        return Uri.parse("market://details?id=" + context.getPackageName());
    }
}
