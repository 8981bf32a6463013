package com.mivedex.androidcommonlibrary.media;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Simple interface that translates Bitmap to whatever usable, like Drawable, for further rendering purposes
 *
 */
public interface BitmapInterpreter
{
	/**
	 * Implementations decide how a Bitmap is turned into a Drawable or into another Bitmap.
	 */
	public Drawable getInterpretedDrawable(Bitmap pBitmap);
	
	public Bitmap getInterpretedBitmap(Bitmap pBitmap);
}
