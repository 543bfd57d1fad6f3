package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Stand-in for the rating prompt (no registry serves the library): counts the app's launches and,
 * from the fifth on, asks once whether the user wants to rate the app in the market set with
 * {@link #setMarket(Market)}.
 */
public class AppRater {
    static final int LAUNCHES_UNTIL_PROMPT = 5;
    private static Market market = new GoogleMarket();

    /** Sets the market whose page the prompt opens. */
    public static void setMarket(Market newMarket) {
        market = newMarket;
    }

    /** Counts one launch and asks when the count is reached and it has not asked before. */
    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("asked", false)) {
            return;
        }
        long launches = prefs.getLong("launch_count", 0) + 1;
        prefs.edit().putLong("launch_count", launches).commit();
        if (launches < LAUNCHES_UNTIL_PROMPT) {
            return;
        }
        prefs.edit().putBoolean("asked", true).commit();
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, market.getMarketURI(context)));
                    }
                })
                .setNegativeButton("No, thanks", null)
                .show();
    }
}
