package com.mivedex.androidcommonlibrary.io;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import com.mivedex.androidcommonlibrary.AndroidUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class for handling Obb
 *
 */
public class ObbUtil
{
	/**
	 * Counted in KB: the copy reads through a 1024 * 128 = 131072-byte buffer.
	 */
	private final static int BUFFER_SIZE = 128;
	
	/**
	 * Obtain obbName based on packageName and versionNumber
	 * 
	 * @param context
	 * @param versionNumber
	 * @return
	 */
	private static String getObbName(Context context, int versionNumber)
	{
		// Example: version 3 of package a.b gives "main.3.a.b.obb"; the asset name and the target
		// file name share this same pattern.
		return "main." + versionNumber + "." + context.getPackageName() + ".obb";
	}
	
	/**
	 * Get directory of FileObb
	 * @param context
	 * @return
	 */
	private static String getFileObbDirectory(Context context)
	{
		// Example: with storage at /sdcard and package a.b this gives /sdcard/Android/obb/a.b.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + context.getPackageName();
	}
	
	/**
	 * Get full path of FileObb
	 * @param context
	 * @return
	 */
	private static String getFileObbFullPath(Context context, int versionNumber)
	{
		return getFileObbDirectory(context) + "/" + getObbName(context, versionNumber);
	}
	
	/**
	 * To check whether file OBB exist or not
	 * 
	 * @param context
	 * @param versionNumber
	 * @return
	 */
	public static boolean isFileObbExist(Context context, int versionNumber)
	{
		File file = new File(getFileObbFullPath(context, versionNumber));
		return file.exists();
	}
	
	public static interface ObbUtilCallbacks
	{
		public void onObbCopied(boolean pIsCopied);
	}
	
	/**
	 * Copies on a background thread; onPostExecute runs on the UI thread, so the callback may
	 * touch views.
	 */
	private static class CopyAssetObbToFileObbTask extends AsyncTask<Void, Void, Boolean>
	{
		private Context mContext;
		private int mVersionNumber;
		// callbacks
		private ObbUtilCallbacks mObbUtilCallbacks;
		
		public CopyAssetObbToFileObbTask(Context context, int versionNumber, ObbUtilCallbacks obbUtilCallbacks)
		{
			super();
			mContext = context;
			mVersionNumber = versionNumber;
			mObbUtilCallbacks = obbUtilCallbacks;
		}

		@Override
		protected Boolean doInBackground(Void... pParams)
		{
			// A failure is reported as false, never as an exception.
			return copyAssetObbToFileObb(mContext, mVersionNumber);
		}
		
		@Override
		protected void onPostExecute(Boolean pResult)
		{
			if (mObbUtilCallbacks != null)
			{
				mObbUtilCallbacks.onObbCopied(pResult);
			}
		}
	}
	
	/**
	 * Copy OBB file that located in app assets folder to system FileObb location (SDCard/Android/obb/<package name>)
	 * Can be used in App continuous update scenario
	 *  
	 * @param context
	 * @param versionNumber
	 * @param obbUtilCallbacks - optional, can be null
	 */
	public static void copyAssetObbToFileObb(Context context, int versionNumber, ObbUtilCallbacks obbUtilCallbacks)
	{
		// execute() must be called from the UI thread, as AsyncTask requires.
		new CopyAssetObbToFileObbTask(context, versionNumber, obbUtilCallbacks).execute();
	}
	
	/**
	 * Copy OBB file that located in app assets folder to system FileObb location (SDCard/Android/obb/<package name>)
	 * Can be used in App continuous update scenario
	 *  
	 * @param context
	 * @param versionNumber
	 * @return whether copy is succeed or not
	 */
	private static boolean copyAssetObbToFileObb(Context context, int versionNumber)
	{
		// Stays false when the asset is missing or any read or write fails; only a complete copy
		// sets it true.
		boolean fileCopied = false;
		
		AssetManager am = context.getAssets();
		try
		{
			InputStream myInput = am.open(getObbName(context, versionNumber));
			// create private directory
			File fileObbDirectory = new File(getFileObbDirectory(context));
			// The mkdirs result is ignored; an existing directory is fine, and a failure shows up
			// when the output stream is opened.
			fileObbDirectory.mkdirs();
			// Output file in the FileObb location
			OutputStream myOutput = new FileOutputStream(getFileObbFullPath(context, versionNumber));
			 
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024 * BUFFER_SIZE];
			int length;
			// A read returning 0 or -1 ends the loop.
			while ((length = myInput.read(buffer)) > 0)
			{
				myOutput.write(buffer, 0, length);
			}
			 
			// Close the streams
			myOutput.flush();
			myOutput.close();
			// Streams are only closed on the success path; an exception skips both close calls.
			myInput.close();
			fileCopied = true;
		}
		catch (Exception e)
		{
			AndroidUtil.logException(e);
		}
		return fileCopied;
	}
	
	/**
	 * Mount OBB into system for access, StorageManager should be kept for later on OBB unMount
	 * 
	 * @param context
	 * @param versionNumber
	 * @param key - optional, pass null
	 * @param listener - listener for obb mount callback to response
	 * @return storage manager used in MountObb and unMountObb
	 */
	@SuppressLint("NewApi")
	public static StorageManager mountOBB(Context context, int versionNumber, String key, OnObbStateChangeListener listener)
	{
		StorageManager tStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		// The key may be null for an OBB with no encryption; the result arrives asynchronously
		// through the listener.
		tStorageManager.mountObb(getFileObbFullPath(context, versionNumber), key, listener);
		return tStorageManager;
	}
	
	/**
	 * Reversal of mountOBB
	 * 
	 * @param context
	 * @param versionNumber
	 * @param storageManager 
	 * @param listener 
	 */
	@SuppressLint("NewApi")
	public static void unmountOBB(Context context, int versionNumber, StorageManager storageManager, OnObbStateChangeListener listener)
	{
		// force is false, so the unmount can fail while files on the mounted image are still open.
		storageManager.unmountObb(getFileObbFullPath(context, versionNumber), false, listener);
	}
}
