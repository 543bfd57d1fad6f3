/*
 * Builds album artwork bitmaps from content URIs by decoding and scaling single covers and by
 * composing several covers into a fanned strip, a stack of cards or a 2 by 2 grid. It can also add
 * a white shadowed frame to an existing image. Every composition loads its covers through
 * loadScaledBitmap, which relies on loadBitmap. Any decode failure or out-of-memory error is
 * reported, by stack trace on debug-signed builds and otherwise through Crashlytics, and then
 * surfaces as ImageLoadException. Edge lengths come from a dp resource converted to pixels by
 * getArtSize. The three Paint objects set up once in the static block are shared by all calls.
 */
package com.renrarix.music.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.util.TypedValue;

import com.crashlytics.android.Crashlytics;
import com.renrarix.music.App;
import com.renrarix.music.R;

import java.io.BufferedInputStream;

public class AlbumArt {

    /**
     * Anti-aliased, filtered, dithered paint for cover images placed on shadowed cards and frames.
     */
    private final static Paint imagePaint = new Paint();
    private final static Paint tilePaint = new Paint();
    /**
     * Solid white fill that casts an 8 px blurred, partly transparent black shadow centred under
     * whatever it draws; used for card and frame backgrounds.
     */
    private final static Paint shadowPaint = new Paint();

    static {
        imagePaint.setAntiAlias(true);
        imagePaint.setFilterBitmap(true);
        imagePaint.setDither(true);

        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setShadowLayer(8.0f, 0.0f, 0.0f, 0x99000000);
        shadowPaint.setStyle(Paint.Style.FILL);

        tilePaint.setAntiAlias(true);
        tilePaint.setFilterBitmap(true);
        tilePaint.setDither(true);
    }

    /**
     * Opens the URI through the ContentResolver and decodes it, and the finally block closes the
     * stream even when decoding throws. BitmapFactory returns null rather than throwing for data
     * it cannot decode, so this method can return null.
     */
    public static Bitmap loadBitmap(Context context, String path) throws ImageLoadException {
        try {
            ContentResolver res = context.getContentResolver();
            Uri uri = Uri.parse(path);
            BufferedInputStream bin = new BufferedInputStream(res.openInputStream(uri));
            try {
                return BitmapFactory.decodeStream(bin);
            } finally {
                ArtLoader.closeQuietly(bin);
            }
        } catch (OutOfMemoryError e) {
            if (ErrorLogger.isDebugSigned(App.getContext())) {
                e.printStackTrace();
            } else {
                Crashlytics.logException(e);
            }
            throw new ImageLoadException("fail to load bitmap - Uri = " + path);
        } catch (Exception e) {
            if (ErrorLogger.isDebugSigned(App.getContext())) {
                e.printStackTrace();
            } else {
                Crashlytics.logException(e);
            }
            throw new ImageLoadException("fail to load bitmap - Uri = " + path);
        }
    }

    /**
     * Scales to exactly width by height without filtering, ignoring aspect ratio. A null decode
     * result makes the scaling call throw NullPointerException, which is reported and converted
     * here, so callers see ImageLoadException for both unreadable and undecodable images.
     */
    private static Bitmap loadScaledBitmap(Context context, String path, int width, int height) throws ImageLoadException {
        try {
            Bitmap loadedBitmap = loadBitmap(context, path);
            return Bitmap.createScaledBitmap(loadedBitmap, width, height, false);
        } catch (NullPointerException e) {
            if (ErrorLogger.isDebugSigned(App.getContext())) {
                e.printStackTrace();
            } else {
                Crashlytics.logException(e);
            }
            throw new ImageLoadException("fail to load bitmap - Uri = " + path);
        } catch (OutOfMemoryError e) {
            if (ErrorLogger.isDebugSigned(App.getContext())) {
                e.printStackTrace();
            } else {
                Crashlytics.logException(e);
            }
            throw new ImageLoadException("fail to load bitmap - Uri = " + path);
        }
    }
    
    /**
     * Fans up to five covers across a canvas size wide and half as tall. Covers after the first
     * are drawn right to left, each overlapping the previous one, and the first cover is drawn
     * last at the left edge so it lies on top. Example with size 200 and three URIs: tile width
     * 100 and stagger 50 put cover 2 at x 100, cover 1 at x 50 and cover 0 at x 0.
     */
    public static Bitmap createStackedArt(Context context, String[] uris) throws ImageLoadException {
        int size = getArtSize(context);
        int smallSize = size / 2;
        int tiles = Math.min(uris.length, 5);
        Bitmap result = Bitmap.createBitmap(size, smallSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // A lone cover is scaled to size by size, so only its top half fits on the size by size/2
        // canvas.
        if (tiles == 1) {
            Bitmap scaled0 = loadScaledBitmap(context, uris[0], size, size);
            canvas.drawBitmap(scaled0, 0, 0, tilePaint);
        } else {
            int tileWidth = size / 2;
            // Spreads the overlaps evenly; with five covers and tile width 100 the stagger is 25,
            // leaving 25 px of each covered tile exposed.
            int stagger = tileWidth / (tiles - 1);
            int shadowWidth = tileWidth / 8;
            Paint shadow = new Paint();
            shadow.setDither(true);

            for (int tile = tiles - 1, offset = 0; tile > 0; tile--, offset++) {
                Bitmap scaledTile = loadScaledBitmap(context, uris[tile], tileWidth, tileWidth);
                int dstX = size - (stagger * offset) - tileWidth;
                canvas.drawBitmap(scaledTile, dstX, 0, tilePaint);

                // draw a leading shadow
                int shadowStart = size - (offset + 1) * stagger;
                int shadowEnd = shadowStart + shadowWidth;
                // The strip begins where the right edge of the next cover drawn will fall, and it
                // fades from partly opaque black to fully transparent over an eighth of a tile.
                // That cover then appears to cast a shadow onto the one beneath it; with size 200
                // and three covers the strips span 150–162 and 100–112.
                LinearGradient gradient = new LinearGradient(shadowStart, 0,
                        shadowEnd, 0,  0xbf000000, 0x000000, Shader.TileMode.CLAMP);
                shadow.setShader(gradient);
                canvas.drawRect(shadowStart, 0, shadowEnd, smallSize, shadow);
            }

            // for odd sizes the first tile is one pixel wider
            int firstTileWidth = size % 2 != 0 ? tileWidth + 1 : tileWidth;
            // Loaded after the loop so it is painted over the leftmost part of the fan.
            Bitmap scaled0 = loadScaledBitmap(context, uris[0], firstTileWidth, tileWidth);
            scaled0 = Bitmap.createScaledBitmap(scaled0, firstTileWidth, tileWidth, false);
            canvas.drawBitmap(scaled0, 0, 0, tilePaint);
        }
        return result;
    }

    /**
     * Draws three cards offset diagonally on the drawer_highlight colour: the back card is
     * smallest and sits at upper right, the front card is full size at lower left, and 8 px
     * margins leave room for the shadow. Example with size 200 and inset 10: cards of 160 px at
     * (28, 8), 180 px at (18, 18) and 200 px at (8, 28) on a 216 by 236 canvas.
     */
    public static Bitmap createStackedCover(Context context, String[] uris) throws ImageLoadException {
        int size = getArtSize(context);
        int inset = size / 20;
        int shadowOffset = 8;
        int largeSize = size + 2 * shadowOffset;
        Bitmap result = Bitmap.createBitmap(largeSize, largeSize + 2 * inset, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(context.getResources().getColor(R.color.drawer_highlight));
        // Drawn back to front so nearer cards cover farther ones; i also indexes the URIs, so
        // uris[0] becomes the front card.
        for (int i = 2, offset = 0; i >= 0; i--, offset++) {
            int tileSize = size - (2 * inset * i);
            int left = shadowOffset + inset * i;
            int top = shadowOffset + inset * offset;
            int right = left + tileSize;
            int bottom = top + tileSize;
            canvas.drawRect(left, top, right, bottom, shadowPaint);
            // With fewer than three URIs, the cards that have no URI stay as plain white shadowed
            // rectangles.
            if (i < uris.length) {
                Bitmap b = loadScaledBitmap(context, uris[i], tileSize, tileSize);
                canvas.drawBitmap(b, left, top, imagePaint);
            }
        }
        return result;
    }

    /**
     * Places covers in a 2 by 2 grid of half-size squares and returns null, drawing nothing, for a
     * null or empty array.
     */
    public static Bitmap createGridArt(Context context, String[] uris) throws ImageLoadException {
        if (uris == null || uris.length == 0) return null;

        int largeSize = getArtSize(context);
        int smallSize = largeSize / 2;
        int tiles = Math.min(uris.length, 4);
        Bitmap result = Bitmap.createBitmap(largeSize, largeSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // calculate screen positions for the artwork
        int tr = 0;
        int bl = 1;
        int br = 0;

        // Each quadrant takes an index into uris, and repeated indexes keep all four quadrants
        // filled. One cover fills every quadrant, two sit on a diagonal as 0,1 / 1,0, and three
        // give 0,1 / 2,0.
        switch (tiles) {
            case 2:
                // two covers
                tr = 1;
                break;
            case 3:
                // three covers
                tr = 1;
                bl = 2;
                break;
            case 4:
                // four covers
                tr = 1;
                bl = 2;
                br = 3;
                break;
            // Reached only when tiles is 1, because the empty check limits tiles to 1 through 4.
            default:
                bl = 0;
                break;
        }

        Bitmap scaled0 = loadScaledBitmap(context, uris[0], smallSize, smallSize);
        canvas.drawBitmap(scaled0, 0, 0, paint);

        Bitmap scaled1 = loadScaledBitmap(context, uris[tr], smallSize, smallSize);
        canvas.drawBitmap(scaled1, smallSize, 0, paint);

        Bitmap scaled2 = loadScaledBitmap(context, uris[bl], smallSize, smallSize);
        canvas.drawBitmap(scaled2, 0, smallSize, paint);

        Bitmap scaled3 = loadScaledBitmap(context, uris[br], smallSize, smallSize);
        canvas.drawBitmap(scaled3, smallSize, smallSize, paint);

        return result;
    }

    /**
     * Pads the image by 12 px per side and draws a white shadow-casting rectangle reaching 4 px
     * past the image on each side, which gives a thin white border with a soft shadow. Example: a
     * 100 by 100 image becomes 124 by 124, with the rectangle spanning 8 to 116 and the image
     * spanning 12 to 112. A null image is returned as is.
     */
    public static Bitmap addShadowFrame(Bitmap image) {
        int insetX = 12, insetY = 12;

        if (image != null) {
            int width = image.getWidth() + (insetX * 2);
            int height = image.getHeight() + (insetY * 2);
            try {
                Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(newBitmap);
                canvas.drawRect(insetX - 4, insetY - 4, width - 8, height - 8, shadowPaint);
                canvas.drawBitmap(image, (float) insetX, (float) insetY, imagePaint);
                return newBitmap;
            } catch (OutOfMemoryError ex) {
                return image;
            }
        }
       
        return image;
    }

    /**
     * Resolves the album's art URI through ArtLoader and decodes it only when ArtLoader reports
     * art at that path. Load failures are swallowed. The bundled cd_music drawable is substituted
     * only when returnDefault is true; otherwise the result can be null.
     */
    public static Bitmap loadAlbumArt(Context context, long albumId, boolean returnDefault) {
        Bitmap result = null;

        String path;
        try {
            path = ArtLoader.getAlbumArtUri(albumId);
            if (ArtLoader.hasArt(App.getContext(), path)) {
                result = loadBitmap(context, path);
            }
        } catch (ImageLoadException ile) {}
        if (result == null && returnDefault) {
            result = BitmapFactory.decodeResource(App.getAppResources(),
                    R.drawable.cd_music);
        }

        return result;
    }

    /**
     * Base edge length in pixels for composed artwork; for example, a resource value of 100 dp on
     * a density-2.0 screen gives 200 px.
     */
    private static int getArtSize(Context context) {
        return dpToPx(context, context.getResources().getInteger(R.integer.default_bitmap_size_in_dp));
    }

    /**
     * Rounds to the nearest pixel, so 1.5 px becomes 2.
     */
    private static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r
                .getDisplayMetrics()));
    }

}
