/*
 * Sizes the image view to its full given width and half that width as its height.
 */
package com.renrarix.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HalfSquareImageView extends ImageView
{
	public HalfSquareImageView(Context context) {
		super(context);
	}

	@SuppressWarnings ("unused")
	public HalfSquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings ("unused")
	public HalfSquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: width 300 gives 300 x 150, and width 301 also gives height 150 because of
		// integer division; the height spec is ignored.
		setMeasuredDimension(width, width/2);
	}
}
