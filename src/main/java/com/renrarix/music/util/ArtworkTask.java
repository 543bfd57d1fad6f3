/*
 * AsyncTask that loads a packet's art off the main thread and puts it into the view it was started
 * for. decodeArt picks the source by packet type. showArt then runs on the main thread and sets
 * the result, unless the task was cancelled, the bitmap is null or the view has been collected.
 */
package com.renrarix.music.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.renrarix.music.App;

import java.lang.ref.WeakReference;

class ArtworkTask extends AsyncTask<Void, Void, Bitmap> {
    /**
     * Weak, so a pending load does not keep a discarded view alive.
     */
    protected final WeakReference viewRef;
    private final MediaPacket packet;
    protected long id;

    public ArtworkTask(ImageView ivw, MediaPacket item, long id) {
        viewRef = new WeakReference(ivw);
        this.packet = item;
        this.id = id;
    }


    @Override
    protected Bitmap doInBackground(Void... params) {
        return decodeArt(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showArt(result);
    }

    protected Bitmap decodeArt(Void... params) {
        final App context = App.getInstance();
        Bitmap art = null;
        // get the art
        try {
            // Playlists build grid art from their members and albums load their own art. Other
            // types build grid art from the selection that buildSelection makes.
            switch (packet.getType()) {
                case Playlist:
                    art = ArtworkLoader.loadPlaylistArt(context, packet.getId());
                    break;

                case Album:
                    art = AlbumArt.loadAlbumArt(context, packet.getId(), false);
                    break;

                default:
                    art = ArtworkLoader.loadAlbumArt(
                            context, ArtworkLoader.buildSelection(packet));
                    break;
            }
        } catch (Exception e) {
            if (ErrorLogger.isDebugSigned(App.getInstance())) {
                e.printStackTrace();
            } else
            {
                Crashlytics.logException(e);
            }
            art = null;
        } catch (OutOfMemoryError e) {
            if (ErrorLogger.isDebugSigned(App.getInstance())) {
                e.printStackTrace();
            } else
            {
                Crashlytics.logException(e);
            }
            art = null;
        }
        return art;
    }

    protected void showArt(Bitmap result) {
		if(isCancelled() || result == null) return;
		ImageView ivw = (ImageView) viewRef.get();
		if (ivw != null) {
			ivw.setImageDrawable(new BitmapDrawable(App.getInstance().getResources(), result));
		}
    }

}
