package org.codechimp.apprater;

import android.content.Context;
import android.net.Uri;

/** Stand-in for the rating prompt's market type: gives the store page the prompt opens. */
public interface Market {
    Uri getMarketURI(Context context);
}
