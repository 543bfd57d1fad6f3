package com.renrarix.music.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;

import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.service.MediaPlaybackService;
import com.renrarix.music.service.MetaSyncService;
import com.renrarix.music.ui.FeedbackActivity;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;

/**
 * Helpers around album art, the app's caches and stored flags, and the actions that hand a track
 * or the app to the system: ringtone, sharing, searching elsewhere, deleting, feedback, upgrade.
 */
public class ArtLoader {
    private static final String ALBUM_ART_URI = "content://media/external/audio/albumart/";

    /** The media store's cover of an album, as a URI string. */
    public static String getAlbumArtUri(long albumId) {
        return ALBUM_ART_URI + albumId;
    }

    /** Whether the art at this URI can be opened. */
    public static boolean hasArt(Context context, String uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
            closeQuietly(in);
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** A folder of the given name in the app's cache directory; it is not created here. */
    public static File getCacheDir(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    /** Records whether the library scan with its artwork has completed. */
    public static void setArtworkSynced(Context context, boolean synced) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("artwork_synced", synced).commit();
    }

    public static boolean isArtworkSynced(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("artwork_synced", false);
    }

    /** Rescans the device's music into the app's database. */
    public static void refreshDatabase(Context context) {
        context.startService(new Intent(context, MetaSyncService.class));
    }

    /** Loads an album's cover into the view, the default cover while loading or when it has none. */
    public static void loadAlbumArt(ImageView view, long albumId) {
        App.getImageLoader().load(getAlbumArtUri(albumId)).placeholder(R.drawable.cd_music)
                .error(R.drawable.cd_music).into(view);
    }

    /** Cancels any pending load into the view and drops the image it shows. */
    public static void clear(ImageView view) {
        App.getImageLoader().cancelRequest(view);
        view.setImageDrawable(null);
    }

    /** Whether the playback service is running. */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MediaPlaybackService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Setting the ringtone needs the user's leave to change system settings from Android 6 on. */
    public static boolean canSetRingtone(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static void setAsRingtone(Context context, long trackId) {
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, trackUri(trackId));
    }

    public static void shareTrack(Context context, String title, long trackId) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("audio/*")
                .putExtra(Intent.EXTRA_STREAM, trackUri(trackId))
                .putExtra(Intent.EXTRA_SUBJECT, title);
        context.startActivity(Intent.createChooser(share, title));
    }

    /** Searches the web for the title. */
    public static void externalSearch(Context context, String title) {
        Intent search = new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, title);
        context.startActivity(Intent.createChooser(search, title));
    }

    /** Asks first, then deletes the tracks' files and their rows in the media store and the app. */
    public static void deleteTrack(final Context context, final IMusicPlayerService service, String title,
            final long[] trackIds) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.delete_track_confirmation, title))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MusicUtils.deleteTracks(context, service, trackIds);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static Uri trackUri(long trackId) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackId);
    }

    public static int getPreferencesResId() {
        return R.xml.preferences;
    }

    public static Intent getFeedbackIntent(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }

    /** Shares the app's store page. */
    public static Intent getShareIntent(Context context) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    /** The upgrade is the same package name plus ".upgrade", so the upgrade itself has none. */
    public static boolean isUpgradeAvailable(Context context) {
        return !context.getPackageName().endsWith(".upgrade");
    }

    public static Intent getUpgradeIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName() + ".upgrade"));
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignore) {
        }
    }
}
