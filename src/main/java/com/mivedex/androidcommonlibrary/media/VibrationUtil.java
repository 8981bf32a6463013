/*
 * Runs one vibration of a given length through the system vibrator service.
 */
package com.mivedex.androidcommonlibrary.media;

import android.content.Context;
import android.os.Vibrator;

public class VibrationUtil
{
	public static void vibrate(Context context, int pLength)
	{
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrator.vibrate takes the length in milliseconds.
		v.vibrate(pLength); 
	}
}
