/*
 * Plays a raw resource sound once through the platform ringtone player.
 */
package com.mivedex.androidcommonlibrary.media;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class SoundUtil
{
	public static void playSoundInRaw(Context context, int soundResourceinRaw)
	{
	    Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResourceinRaw);
	    Ringtone ringtone = RingtoneManager.getRingtone(context, soundUri);
	    ringtone.play();
	}
}
