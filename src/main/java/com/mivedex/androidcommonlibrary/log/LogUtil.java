package com.mivedex.androidcommonlibrary.log;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.mivedex.androidcommonlibrary.system.ShellCommandUtil;

import java.util.Set;

/**
 * Utility class focusing on logging operations
 * 
 */
public class LogUtil
{
	/* Constants */
	private final static String TAG = "LogUtil";
	/* Debug Mode */
	private static boolean mIsDebugMode;

	/**
	 * Every logging method below is a no-op until this is set to true.
	 */
	public static void setDebugMode(boolean isDebugMode)
	{
		mIsDebugMode = isDebugMode;
	}
	
	/**
	 * For debugging purpose only, logs the action, categories, data and extras of the Intent
	 * 
	 * @param pTag - tag as in Log system
	 * @param pIntent
	 */
	public static void logIntent(String pTag, Intent pIntent)
	{
		// Each part of the Intent that is null is skipped, so an Intent with no extras logs only
		// the start and end markers.
		if (mIsDebugMode && (pIntent != null))
		{
			Log.d(pTag, "===Intent Info Start===");
			// java.lang.String	getAction()
			String action = pIntent.getAction();
			if (action != null)
			{
				Log.d(pTag, "action[" + action + "]");
			}
			// Set<String>	getCategories()
			Set<String> categories = pIntent.getCategories();
			if (categories != null)
			{
				int categoryIndex = 0;
				for (String category : categories)
				{
					Log.d(pTag, "category(" + (categoryIndex++) + ")[" + category + "]");
				}
			}
			// Uri	getData()
			Uri data = pIntent.getData();
			if (data != null)
			{
				Log.d(pTag, "data[" + data.toString() + "]");
			}
			// Bundle	getExtras()
			Bundle extras = pIntent.getExtras();
			if (extras != null)
			{
				int extraIndex = 0;
				for (String iKey : extras.keySet())
				{
					// String.valueOf keeps a null extra value loggable as "null".
					Log.d(pTag, "extra(" + (extraIndex++) + ")[" + iKey + ":" + String.valueOf(extras.get(iKey)) + "]");
				}
			}
			Log.d(pTag, "===Intent Info End===");
		}
	}

	/**
	 * Basic logging function class, should be just use instead of Android's Log.* function for further development ease
	 * 
	 * @param pTag
	 * @param pMessage
	 */
	public static void logDebug(String pTag, String pMessage)
	{
		if (mIsDebugMode && (pMessage != null))
		{
			Log.d(pTag, pMessage);
		}
	}

	/**
	 * Basic logging function class, should be just use instead of Android's Log.* function for further development ease
	 * 
	 * @param pException
	 */
	public static void logException(Exception pException)
	{
		if (mIsDebugMode)
		{
			// Writes to standard error rather than through Log with a tag.
			pException.printStackTrace();
		}
	}
	
	public static void logProcess(String pTag, Process process)
	{
		if (mIsDebugMode && (process != null))
		{
			// Consumes the process output through ShellCommandUtil, so that output cannot be read
			// a second time afterwards.
			Log.d(pTag, ShellCommandUtil.getShellCommandResult(process).toString());
		}
	}
}
