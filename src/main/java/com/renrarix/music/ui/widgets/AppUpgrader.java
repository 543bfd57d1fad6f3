/*
 * Counts app launches in a private preferences file and, once enough launches and days have
 * passed, offers an upgrade in an alert dialog. checkUpgrade is the entry point. It passes its
 * preferences editor to the three button listeners, which later write the user's choice through
 * that same editor.
 */
package com.renrarix.music.ui.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.renrarix.music.R;

public class AppUpgrader {
    public static boolean checkUpgrade(Context context) {
        boolean result = false;

        final SharedPreferences prefs = context.getSharedPreferences(".upgrade", 0);

        // Skipped entirely after the user chose upgrade or no thanks, and when the running package
        // name already contains ".upgrade".
        if (!prefs.getBoolean("dontshowagain", false) && !context.getPackageName().contains(".upgrade")) {

            // Increment launch counter
            final SharedPreferences.Editor editor = prefs.edit();
            // Counts this call as one launch; the new count is saved only by the commit at the
            // end.
            final long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            // Get date of first launch
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // Zero means no first launch has been recorded yet, so this launch starts the waiting
            // period.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            // After 10 launches, offer the upgrade once 7 days have passed since the first launch
            if (launch_count >= 10) {
                // 7 * 86400000 ms is seven days, 604,800,000 ms, which still fits in an int.
                // Example: the tenth launch on day three shows nothing, and each later launch
                // checks again until seven days have passed.
                if (System.currentTimeMillis() >= date_firstLaunch + (7 * 86400000)) {
                    showUpgradeDialog(context, editor);
                }
                // True as soon as the count reaches ten, whether or not the dialog was shown.
                result = true;
            }

            // Runs before any button can be tapped, because show does not block; the button
            // listeners commit their own changes afterwards through the same editor.
            editor.commit();
        }

        return result;
    }

    /**
     * Returns an empty string when the package cannot be looked up, so the dialog text still
     * formats.
     */
    private static String getAppLabel(Context context) {
        String label = "";
        try {
            PackageManager packManager = context.getPackageManager();
            label = packManager.getApplicationLabel(packManager.getApplicationInfo(context.getPackageName(), 0))
                    .toString();
        } catch (final PackageManager.NameNotFoundException error) {
            // NOOP as label is already empty.
        }
        return label;
    }

    private static void showUpgradeDialog(final Context context, final SharedPreferences.Editor editor) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The label is looked up separately for the title and the message, and String.format
        // inserts it into each resource string.
        builder.setTitle(String.format(context.getString(R.string.AU__dialog_title), getAppLabel(context)));
        builder.setMessage(String.format(context.getString(R.string.AU__message), getAppLabel(context)));
        builder.setPositiveButton(context.getString(R.string.AU__upgrade), new AppUpgrader$1(context, editor));
        builder.setNeutralButton(context.getString(R.string.AU__later), new AppUpgrader$2(editor));
        builder.setNegativeButton(context.getString(R.string.AU__no_thanks), new AppUpgrader$3(editor));
        builder.show();
    }
}
