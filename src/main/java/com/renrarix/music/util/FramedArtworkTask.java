/*
 * ArtworkTask variant that adds AlbumArt.addShadowFrame to the loaded art and passes a failed
 * (null) load through unchanged.
 */
package com.renrarix.music.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

class FramedArtworkTask extends ArtworkTask{
	public FramedArtworkTask(ImageView ivw, MediaPacket packet, long id) {
		super(ivw, packet, id);
	}

    @Override
    protected Bitmap decodeArt(Void... params) {
        Bitmap art = super.decodeArt(params);
        if(art == null) return null;
        return AlbumArt.addShadowFrame(art);
    }
}
