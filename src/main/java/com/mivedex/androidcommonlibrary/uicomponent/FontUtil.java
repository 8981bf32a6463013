package com.mivedex.androidcommonlibrary.uicomponent;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Fonts that the app ships in its assets
 */
public class FontUtil {
	/**
	 * @return the Typeface of the asset font of the given name
	 */
	public static Typeface getFont(Context context, String fontName) {
		// fontName is a path inside assets, such as fonts/Mono.ttf; an unknown name makes
		// createFromAsset throw.
		return Typeface.createFromAsset(context.getAssets(), fontName);
	}
}
