/*
 * Picasso transformation that turns artwork into a full-screen background. The result is a new
 * bitmap the size of the display, the colours are dimmed to 30 percent, and the source bitmap is
 * recycled.
 */
package com.renrarix.music.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.Display;
import android.view.WindowManager;

import com.renrarix.music.App;

public class ImageTransform implements com.squareup.picasso.Transformation {
    private final com.squareup.picasso.Picasso picasso;

    public ImageTransform(com.squareup.picasso.Picasso picasso) {
        this.picasso = picasso;
    }

    // Darkened grayscale copy, rotated and scaled to cover the screen
    @Override
    public Bitmap transform(Bitmap source) {
        Display display = ((WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int dw = display.getWidth(), dh = display.getHeight();

        int bw = source.getWidth();
        int bh = source.getHeight();
        float scalex = dw / (float) bw;
        float scaley = dh / (float) bh;
        // The larger ratio makes the image cover both screen dimensions, and the extra 1.3 adds
        // margin for the 10 degree tilt. For example, a 500x500 source on a 1080x1920 screen gives
        // 3.84 * 1.3, about 4.99.
        float scale = Math.max(scalex, scaley) * 1.3f;

        Bitmap darkened = Bitmap.createBitmap(dw, dh, source.getConfig());
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);

        ColorMatrix scaleMat = new ColorMatrix();
        scaleMat.setScale(0.3f, 0.3f, 0.3f, 1.0f);
        cm.postConcat(scaleMat);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));

        Matrix matrix = new Matrix();
        // Moves the source's centre to the origin so the rotation and scale happen about its
        // middle, then moves that middle to the screen centre.
        matrix.setTranslate(-bw / 2, -bh / 2);
        matrix.postRotate(10f);
        matrix.postScale(scale, scale);
        matrix.postTranslate(dw / 2, dh / 2);

        Canvas canvas = new Canvas(darkened);
        canvas.drawBitmap(source, matrix, paint);
        // Picasso expects a transformation that returns a new bitmap to recycle the source itself.
        source.recycle();
        return darkened;

    }

    @Override
    public String key() {
        return "grayscaleTransformation()";
    }
}
