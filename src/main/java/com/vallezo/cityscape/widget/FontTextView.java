/*
 * Every constructor ends in init. On first use, init loads the font from the assets into a static
 * field shared by all instances, then applies it. In the layout editor nothing is loaded and the
 * default face stays.
 */
package com.vallezo.cityscape.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vallezo.cityscape.data.Consts;

/**
 * TextView drawn in the app's font (Consts.FONT_PATH), from code or from layouts.
 */
public class FontTextView extends TextView {

	/**
	 * Loaded from the assets once, then shared by every FontTextView.
	 */
	private static Typeface mTypeface;

	public FontTextView(Context context) {
		super(context);
		init(context);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The layout editor has no assets to read the font from.
		if (isInEditMode())
			return;

		// Later instances skip the load and reuse the cached Typeface, so the asset is read once
		// per process.
		if (mTypeface == null) {
			mTypeface = Typeface.createFromAsset(context.getAssets(), Consts.FONT_PATH);
		}
		setTypeface(mTypeface);
	}
}
