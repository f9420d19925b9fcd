package com.dravinor.fightinggamespro.smartimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A very simple interface for an image
 *
 */
public interface SmartImage {
	/**
	 * Produces the bitmap for this image using the given context.
	 */
	public Bitmap getBitmap(Context context);
}
