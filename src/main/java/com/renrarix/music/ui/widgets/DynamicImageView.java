/*
 * Sizes the image view as a square whose side is the width it is given.
 */
package com.renrarix.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DynamicImageView extends ImageView
{
	@SuppressWarnings ("unused")
	public DynamicImageView(Context context) {
		super(context);
	}

	public DynamicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Only the width's size is used; the height spec and both modes are ignored, so width 300
		// gives 300 x 300.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, width);
	}
}
