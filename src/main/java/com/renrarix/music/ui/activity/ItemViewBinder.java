/*
 * Declares the calls that fill a row view with its text and fill an image view, each given the row
 * position and id.
 */
package com.renrarix.music.ui.activity;

import android.view.View;
import android.widget.ImageView;

public interface ItemViewBinder {
    void bindView(View view, String text, int position, long id);

    void bindImage(ImageView imageView, int position, long id);
}
