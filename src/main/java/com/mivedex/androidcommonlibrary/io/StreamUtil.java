package com.mivedex.androidcommonlibrary.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.mivedex.androidcommonlibrary.AndroidUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Multitude of utility functions that required to read/write some stream
 * Note: most of them are heavy implementation and should be mostly used in Task/Thread
 *
 */
public class StreamUtil
{
	/* Constants */
	public final static String TAG = "StreamUtil";
	/**
	 * Counted in KB: getByteArrayFromInputStream reads through a 1024 * 64 = 65536-byte buffer.
	 */
	private final static int BUFFER_SIZE = 0x00000040;

	/**
	 * Splits into lines and appends "\n" after each one, so CRLF input becomes LF and a trailing
	 * newline is always added; empty input gives "".
	 */
	public static String streamToString(InputStream input)
	{
		Scanner s = new Scanner(input);
		StringBuilder builder = new StringBuilder();

		while (s.hasNextLine())
		{
			builder.append(s.nextLine()).append("\n");
		}

		return builder.toString();
	}

	/**
	 * Get byte array from File
	 * 
	 * @param context
	 * @param pFile
	 * @return Supplied file in byte[] format
	 */
	public static byte[] getByteArrayFromFile(Context context, File pFile)
	{
		byte[] data = null;
		try
		{
			// Returns null if the file cannot be opened; read failures also produce null further
			// down.
			InputStream inputStream = context.getContentResolver().openInputStream(Uri.fromFile(pFile));
			data = getByteArrayFromInputStream(inputStream);
		}
		catch (FileNotFoundException e)
		{
			AndroidUtil.logException(e);
		}
		return data;
	}
	
	/**
	 * Get byte array from Uri, support uri with both file and non-file
	 * 
	 * @param context
	 * @param pFileUri
	 * @return Supplied file in byte[] format
	 */
	public static byte[] getByteArrayFromUri(Context context, Uri pFileUri)
	{
		byte[] data = null;
		try
		{
			InputStream inputStream = context.getContentResolver().openInputStream(pFileUri);
			data = getByteArrayFromInputStream(inputStream);
		}
		catch (FileNotFoundException e)
		{
			AndroidUtil.logException(e);
		}
		return data;
	}

	/**
	 * Need to call this method within AsyncTask, used to obtain byte[] from random InputStream
	 * 
	 * @param pInputStream
	 * @return
	 */
	public static byte[] getByteArrayFromInputStream(InputStream pInputStream)
	{
		byte[] rByteArray = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * BUFFER_SIZE];
		try
		{
			// Reads until end of stream, which is -1; the stream is closed here only on success.
			for (int n = 0; (n = pInputStream.read(buffer)) != -1;)
			{
				baos.write(buffer, 0, n);
			}
			pInputStream.close();
			rByteArray = baos.toByteArray();
		}
		catch (Exception e)
		{
			AndroidUtil.logException(e);
		}
		return rByteArray;
	}
	
	/**
	 * @param pBitmap
	 * @return byte[] format of the supplied Bitmap
	 */
	public static byte[] getByteArrayFromBitmap(Bitmap pBitmap)
	{
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		pBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
